/*
 * Passes a cancelled restore dialog on to the backup manager: each time the dialog is cancelled,
 * onCancel calls the held callback's cancel method, which ends that restore's handling.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import backup.BackupManager;

class RestoreCancelListener implements DialogInterface.OnCancelListener {
    final BackupManager.DialogCancelCallback callback;

    RestoreCancelListener(SettingActivity activity, BackupManager.DialogCancelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        callback.cancel();
    }
}
