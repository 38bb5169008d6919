/*
 * Handles yes in the thread creation confirmation by calling ThreadCreateActivity.postThread for
 * the held activity, with null, null and false as the other arguments.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

class ThreadCreateConfirmClickListener implements DialogInterface.OnClickListener {

    final ThreadCreateActivity activity;

    ThreadCreateConfirmClickListener(ThreadCreateActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThreadCreateActivity.postThread(activity, null, null, false);
    }

}
