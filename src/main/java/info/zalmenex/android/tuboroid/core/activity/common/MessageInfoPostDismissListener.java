/*
 * Runs when the attached dialog is cancelled and finishes the post activity, the same as
 * MessageInfoPostCancelListener.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

class MessageInfoPostDismissListener implements DialogInterface.OnCancelListener {
    final MessageInfoPostActivity activity;

    MessageInfoPostDismissListener(MessageInfoPostActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
