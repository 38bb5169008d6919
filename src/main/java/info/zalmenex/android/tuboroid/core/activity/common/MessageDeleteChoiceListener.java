/*
 * Handles a two-item delete choice for one message, turning the clicked index into a call to
 * MessageInfoListActivity.deleteMessage with its flag false for index 0 or true for index 1.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;

class MessageDeleteChoiceListener implements DialogInterface.OnClickListener {
    final MessageInfoListActivity activity;

    final MessageInfo info;

    MessageDeleteChoiceListener(MessageInfoListActivity activity, MessageInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any other value, such as a negative button constant, does nothing.
        switch (i) {
        case 0:
            MessageInfoListActivity.deleteMessage(activity, info, false);
            break;
        case 1:
            MessageInfoListActivity.deleteMessage(activity, info, true);
            break;
        }
    }
}
