/*
 * Receives export progress and result callbacks from the backup manager and shows them on a
 * progress dialog of the settings screen. Every callback posts its work with runOnUiThread, so it
 * can be called from a worker thread. Each posted runnable stops early once the activity is
 * finishing. onProgressMax sets the bar's range, each onProgressStep moves it forward by one, and
 * either result closes the dialog and shows a one-button alert.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.ProgressDialog;

import backup.BackupManager;
import app.dialog.AlertDialogs;
import jp.emprise.android.x2chGear.R;

class BackupExportListener implements BackupManager.ExportCallback {
    final SettingActivity activity;

    final ProgressDialog dialog;

    /**
     * Steps shown so far; outside the constructor it is only read and written inside runnables run
     * on the UI thread.
     */
    private int progress;

    BackupExportListener(SettingActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        progress = 0;
    }

    @Override
    public void onExportFailed() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing())
                    return;

                // The dialog may already be closed, so cancel is only called while it is still
                // showing.
                if (dialog.isShowing())
                    dialog.cancel();

                AlertDialogs.showYesDialog(activity, R.string.dialog_backup_title,
                        activity.getString(R.string.text_export_failed), null);
            }
        });
    }

    @Override
    public void onExportFinished() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing())
                    return;

                if (dialog.isShowing())
                    dialog.cancel();

                AlertDialogs.showYesDialog(activity, R.string.dialog_backup_title,
                        activity.getString(R.string.dialog_backup_finished), null);
            }
        });
    }

    @Override
    public void onProgressMax(final int max) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Reset before the finishing check, so each new maximum starts the count at zero;
                // with max 40, forty steps take the bar through 1, 2 … 40.
                progress = 0;
                if (activity.isFinishing())
                    return;

                dialog.setMax(max);
            }
        });
    }

    @Override
    public void onProgressStep() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isFinishing())
                    return;

                progress = progress + 1;
                dialog.setProgress(progress);
            }
        });
    }
}
