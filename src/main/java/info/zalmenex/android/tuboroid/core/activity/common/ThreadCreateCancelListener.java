/*
 * Finishes the thread creation activity when the attached dialog is cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

class ThreadCreateCancelListener implements DialogInterface.OnCancelListener {
    final ThreadCreateActivity activity;

    ThreadCreateCancelListener(ThreadCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
