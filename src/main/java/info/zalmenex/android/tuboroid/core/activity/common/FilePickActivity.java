/*
 * Applies the app's window mode, orientation and theme to the base file picker before it builds
 * itself. It then sets isLightTheme from the chosen theme, and closes the picker when it is
 * restarted after the app settings have changed.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.lib.activity.FilePickActivityBase;

import jp.emprise.android.x2chGear.R;

public class FilePickActivity extends FilePickActivityBase {

    private TuboroidApplication.AppSettingsState appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tuboroidアプリケーション設定を読み込む
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Window features, flags and theme are set before super.onCreate, since they must take
        // effect before any content view is created.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        // Each branch adds one fullscreen flag and clears its opposite, so the two never stand
        // together.
        if (getTuboroidApp().isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(getTuboroidApp().getScreenOrientation());
        setTheme(getTuboroidApp().getThemeResId());
        // The settings state kept here is what onRestart asks isChanged on.
        appSettings = getTuboroidApp().getAppSettingsState();

        super.onCreate(savedInstanceState);
        
        // スキンに応じて明色テーマかどうかを設定する。
        int theme=getTuboroidApp().getThemeResId();
        // Six listed styles count as light; any other theme id leaves isLightTheme false.
        isLightTheme= (theme==R.style.Theme_2chGear)
        ||(theme==R.style.Theme_TuboroidLight)
        ||(theme==R.style.Theme_TuboroidSepia)
        ||(theme==R.style.Theme_TuboroidOlive)
        ||(theme==R.style.Theme_TuboroidIceBlue)
        ||(theme==R.style.Theme_TuboroidEmerald);
    }

    protected TuboroidApplication getTuboroidApp() {
        return (TuboroidApplication) getApplication();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When settings changed, the picker finishes instead of reapplying them.
        if (appSettings.isChanged()) {
            finish();
        }
    }
}
