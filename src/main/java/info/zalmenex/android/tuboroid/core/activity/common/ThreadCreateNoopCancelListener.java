/*
 * Gives a confirmation dialog a cancel listener that keeps no reference to the activity and leaves
 * the form and screen as they are.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

class ThreadCreateNoopCancelListener implements DialogInterface.OnCancelListener {

    ThreadCreateNoopCancelListener(ThreadCreateActivity activity) {
        super();
    }

    /**
     * Cancelling the confirmation does nothing, so the typed title and body remain.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
