/*
 * Shows the settings screen built from R.xml.preferences and runs its action items.
 * onPreferenceTreeClick either starts work at once (export, help, login) or opens
 * FilePickActivity. The picked path comes back through onActivityResult, where the request code
 * decides whether it starts a restore or is stored as the font path. Backup and restore run
 * through BackupManager behind a cancellable progress dialog, whose cancel listener receives the
 * manager's callback. A preference listener is registered only between onResume and onPause, and
 * it broadcasts to BeginCheckTimerUpdateReceiver whenever a favorites_update key changes.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import agent.TuboroidAgent;
import app.thread.LoginHelper;
import backup.BackupManager;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.broadcast.BeginCheckTimerUpdateReceiver;

import java.io.File;

import jp.emprise.android.x2chGear.R;

/**
 * 設定画面. The action items (backup, restore, font file, login, help pages) are handled here;
 * the other items are plain preferences.
 */
public class SettingActivity extends PreferenceActivity {

    /**
     * These codes tell the two FilePickActivity launches apart in onActivityResult, so they must
     * differ.
     */
    private static final int REQUEST_RESTORE_FILE = 2;
    private static final int REQUEST_FONT_FILE = 3;

    /**
     * Held in a field: SharedPreferences keeps its listeners only weakly. A change of the update
     * settings re-arms (or cancels) the update alarm.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // Any key with the favorites_update prefix counts, so a new setting under that
                    // prefix also triggers the broadcast. A null key is rejected before startsWith
                    // is called on it.
                    if (key != null && key.startsWith("favorites_update")) {
                        sendBroadcast(new Intent(SettingActivity.this, BeginCheckTimerUpdateReceiver.class));
                    }
                }
            };

    public TuboroidApplication getApp() {
        return (TuboroidApplication) getApplication();
    }

    public TuboroidAgent getAgent() {
        return getApp().getAgent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which builds the window with it.
        setTheme(getApp().getThemeResId());
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_setting);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits the broadcasts to changes made
        // while this screen is in front.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // A switch on a null String would throw NullPointerException, so keyless preferences go
        // straight to the default handling.
        if (key == null)
            return super.onPreferenceTreeClick(preferenceScreen, preference);

        // Returning true marks the click as handled, so the framework does not run its own action
        // for that item.
        switch (key) {
        case "pref_backup_export":
            startExport();
            return true;
        case "pref_backup_restore":
            startActivityForResult(new Intent(this, FilePickActivity.class), REQUEST_RESTORE_FILE);
            return true;
        case "pref_font_file":
            startActivityForResult(new Intent(this, FilePickActivity.class), REQUEST_FONT_FILE);
            return true;
        case "pref_help":
            showHelp(0);
            return true;
        case "pref_terms":
            showHelp(1);
            return true;
        case "pref_policy":
            showHelp(2);
            return true;
        case "pref_talk_login":
            startLogin();
            return true;
        default:
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI changes nothing, for both request codes.
        if (resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        switch (requestCode) {
        case REQUEST_RESTORE_FILE:
            // The URI's path is used directly as the file to restore from.
            startRestore(new File(uri.getPath()));
            break;
        case REQUEST_FONT_FILE:
            // Only the path is stored here; TuboroidApplication.getFontFile reads it back as a
            // File.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("pref_font_file", uri.getPath()).apply();
            break;
        }
    }

    /**
     * The help pages are chosen by an int extra, which an XML intent could only give as a string.
     */
    private void showHelp(int mode) {
        Intent intent = new Intent(this, HelpActivity.class);
        // Mode 0 is help, 1 terms and 2 policy, as chosen in onPreferenceTreeClick.
        intent.putExtra("INTENT_EXTRA_KEY", mode);
        startActivity(intent);
    }

    /**
     * The backup goes to the app's external folder, or to its own files folder without one.
     */
    private File getBackupDir() {
        File root = TuboroidApplication.getStorageRoot(this);
        return root != null ? root : getFilesDir();
    }

    private ProgressDialog showProgressDialog(int titleId) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(titleId);
        // Cancelable, so the back key cancels the dialog and reaches the cancel listener that the
        // caller attaches.
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    private void startExport() {
        ProgressDialog dialog = showProgressDialog(R.string.dialog_backup_title);
        // The dialog is shown, the export started and the cancel listener set in one UI-thread
        // turn, so the dialog cannot be cancelled before its listener exists.
        BackupManager.DialogCancelCallback callback = new BackupManager(getAgent()).export(
                new File(getBackupDir(), "backup.json"), new BackupExportListener(this, dialog));
        dialog.setOnCancelListener(new BackupCancelListener(this, callback));
    }

    private void startRestore(File source) {
        ProgressDialog dialog = showProgressDialog(R.string.dialog_restore_title);
        BackupManager.DialogCancelCallback callback = new BackupManager(getAgent()).restore(source,
                new RestoreProgressListener(this, dialog));
        dialog.setOnCancelListener(new RestoreCancelListener(this, callback));
    }

    /**
     * Logs in with the account of the settings. The session goes to pref talk_login_sid, which
     * the posters send.
     */
    private void startLogin() {
        // Both callbacks go through runOnUiThread before writing preferences or showing a toast,
        // so the LoginHelper thread never touches the UI directly.
        new LoginHelper(getAgent()).login(getApp().getServerConfig(), getAgent().getTalkSession(),
                new LoginHelper.LoginCallback() {
                    @Override
                    public void onSuccess(final String newSid) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // talk_login_sid is one of the keys that TuboroidApplication's
                                // listener leaves out of settingsVersion, so a login does not
                                // count as a settings change.
                                PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit()
                                        .putString("talk_login_sid", newSid).apply();
                                Toast.makeText(SettingActivity.this, R.string.toast_login_succeeded,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }
}
