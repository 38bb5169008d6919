/*
 * Cancels the message list reload when the attached dialog is cancelled, by calling
 * MessageInfoListActivity.cancelReload.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

class MessageInfoCancelListener implements DialogInterface.OnCancelListener {
    final MessageInfoListActivity activity;

    MessageInfoCancelListener(MessageInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MessageInfoListActivity.cancelReload(activity);
    }
}
