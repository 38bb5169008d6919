/*
 * Finishes the post activity when the attached dialog is cancelled, so backing out of the dialog
 * also closes the posting screen.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

class MessageInfoPostCancelListener implements DialogInterface.OnCancelListener {
    final MessageInfoPostActivity activity;

    MessageInfoPostCancelListener(MessageInfoPostActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
