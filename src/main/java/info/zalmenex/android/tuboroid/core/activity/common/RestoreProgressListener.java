/*
 * Receives restore progress, result and failure callbacks from the backup manager and shows them
 * on a progress dialog of the settings screen. Dialog updates are posted with runOnUiThread and
 * are skipped once the activity is finishing. onProgressMax sets the range. Each onRestoreStep
 * moves the bar forward by one and shows that step's message. Finishing or failing closes the
 * dialog and shows a one-button alert.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.ProgressDialog;

import backup.BackupManager;
import app.dialog.AlertDialogs;
import jp.emprise.android.x2chGear.R;

class RestoreProgressListener implements BackupManager.RestoreCallback {
    final SettingActivity activity;

    final ProgressDialog dialog;

    private int progress;

    RestoreProgressListener(SettingActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        progress = 0;
    }

    @Override
    public void onRestoreStep(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;

                progress = progress + 1;
                dialog.setProgress(progress);
                dialog.setMessage(message);
            }
        });
    }

    @Override
    public void onRestoreFinished() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;

                if (dialog.isShowing())
                    dialog.cancel();

                AlertDialogs.showYesDialog(activity, R.string.dialog_restore_title,
                        activity.getString(R.string.dialog_restore_finished), null);
            }
        });
    }

    @Override
    public void onProgressMax(final int max) {
        // The counter is reset on the calling thread, before the runnable is posted and even while
        // the activity is finishing. Later steps then count from zero, so with max 5, five steps
        // bring the bar to 5.
        progress = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;

                dialog.setMax(max);
            }
        });
    }

    @Override
    public void onRestoreFailed(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing())
                    return;

                if (dialog.isShowing())
                    dialog.cancel();

                // The failure alert shows the text passed in by the caller, not a string resource.
                AlertDialogs.showYesDialog(activity, R.string.dialog_restore_title, message, null);
            }
        });
    }
}
