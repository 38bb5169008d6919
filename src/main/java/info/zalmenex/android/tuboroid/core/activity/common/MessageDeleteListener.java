/*
 * Handles a four-item dialog for one message that either stores the message's key as a filter or
 * deletes the message, one action per list index.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;

class MessageDeleteListener implements DialogInterface.OnClickListener {
    final MessageInfoListActivity activity;

    final String key;

    final MessageInfo info;

    MessageDeleteListener(MessageInfoListActivity activity, String key, MessageInfo info) {
        this.activity = activity;
        this.key = key;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Indexes 0 and 1 add the key with level 1 or 2 and then refresh the list with flags false
        // and true. Indexes 2 and 3 delete the message with the flag false or true. Any other
        // value is ignored.
        switch (i) {
        case 0:
            activity.getAgent().addFilterKey(key, 1);
            activity.refreshMessages(false, true);
            break;
        case 1:
            activity.getAgent().addFilterKey(key, 2);
            activity.refreshMessages(false, true);
            break;
        case 2:
            MessageInfoListActivity.deleteMessage(activity, info, false);
            break;
        case 3:
            MessageInfoListActivity.deleteMessage(activity, info, true);
            break;
        }
    }
}
