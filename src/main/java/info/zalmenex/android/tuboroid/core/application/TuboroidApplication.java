/*
 * Holds the app-wide TuboroidAgent and ViewSettings created in onCreate, and reads each setting
 * from the default shared preferences on every call instead of caching it. A preference listener
 * bumps settingsVersion for each change to a real setting. An AppSettingsState snapshots that
 * counter, so a screen can later ask whether anything changed. The remaining helpers pick the
 * theme, storage folder, font file, saved sid and server login from preferences.
 */
package info.zalmenex.android.tuboroid.core.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import agent.TuboroidAgent;
import app.input.FileLogger;
import app.input.NgThreadStore;

import info.zalmenex.android.tuboroid.core.broadcast.BeginCheckTimerUpdateReceiver;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;
import info.zalmenex.android.tuboroid.lib.aplication.NSimpleApplication;

import java.io.File;

import jp.emprise.android.x2chGear.R;

/**
 * The process-wide state: the agent, the view settings and the settings read from preferences.
 */
public class TuboroidApplication extends NSimpleApplication {

    public static class BannerOption {
        public boolean enabled;
    }

    /**
     * A snapshot of the settings version. isChanged is true once a setting has changed since the
     * snapshot was taken.
     */
    public class AppSettingsState {
        /**
         * Copied from the outer counter when the snapshot is built; getAppSettingsState builds a
         * new snapshot on every call.
         */
        private final int version;

        AppSettingsState() {
            this.version = settingsVersion;
        }

        public boolean isChanged() {
            return version != settingsVersion;
        }

        public String getBoardListSource() {
            return getPrefs().getString("pref_board_list_source", getString(R.string.const_board_list_url));
        }
    }

    /**
     * The stored pref_theme value indexes this array, so the entry order must match the values
     * kept in preferences.
     */
    private static final int[] THEMES = {
            R.style.Theme_2chGear,
            R.style.Theme_TuboroidLight,
            R.style.Theme_TuboroidSepia,
            R.style.Theme_TuboroidOlive,
            R.style.Theme_TuboroidIceBlue,
            R.style.Theme_TuboroidEmerald
    };

    public ViewSettings viewSettings;

    private TuboroidAgent agent;
    private final BannerOption bannerOption = new BannerOption();
    private boolean bannerEnabled = true;
    /**
     * volatile, so a snapshot's isChanged sees the latest increment from any thread.
     */
    private volatile int settingsVersion = 0;

    /**
     * Held in a field: SharedPreferences keeps its listeners only weakly. Keys that the code
     * writes for itself (sort orders, ids, the last list, filters) are not settings.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if (key == null || key.equals("PREF_KEY_THREAD_SORT_ORDER") || key.equals("recents_order")
                            || key.equals("ng_thread_ids") || key.equals("talk_login_sid")
                            || key.equals("last_list_type") || key.equals("saved_sid")
                            || key.startsWith("pref_list_filter_"))
                        return;
                    // Each counted change adds one, so any snapshot taken before it reports
                    // isChanged as true.
                    settingsVersion++;
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        FileLogger.configure(this);
        NgThreadStore.initialize(this);

        viewSettings = new ViewSettings(this);
        viewSettings.textSize = 14;
        viewSettings.titleSize = 16;
        viewSettings.headerSize = 12;
        viewSettings.listTextSize = 14;
        viewSettings.padding = 4;
        viewSettings.headerPadding = 4;
        viewSettings.listPadding = 4;

        agent = new TuboroidAgent(this);
        // The listener is registered once for the whole process and is never unregistered.
        getPrefs().registerOnSharedPreferenceChangeListener(prefListener);
        // Re-arms (or cancels) the update alarm.
        sendBroadcast(new Intent(this, BeginCheckTimerUpdateReceiver.class));
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public TuboroidAgent getAgent() {
        return agent;
    }

    public BannerOption getBannerOption() {
        return bannerOption;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public void setBannerEnabled(boolean enabled) {
        bannerEnabled = enabled;
    }

    /**
     * 1 boards, 2 bookmarks, 3 history.
     */
    public void setLastListType(int type) {
        getPrefs().edit().putInt("last_list_type", type).apply();
    }

    public int getLastListType() {
        return getPrefs().getInt("last_list_type", 1);
    }

    public boolean isFullScreen() {
        return getPrefs().getBoolean("pref_full_screen", false);
    }

    public int getScreenOrientation() {
        // The orientation is stored as a string, so it is parsed here, with -1 when unset.
        return Integer.parseInt(getPrefs().getString("pref_screen_orientation", "-1"));
    }

    public int getThemeResId() {
        int index = Integer.parseInt(getPrefs().getString("pref_theme", "0"));
        // An out-of-range stored index, e.g. 7 with six themes, falls back to the first theme.
        if (index < 0 || index >= THEMES.length)
            index = 0;
        return THEMES[index];
    }

    public AppSettingsState getAppSettingsState() {
        return new AppSettingsState();
    }

    /**
     * The app's folder on external storage, or null when that is not mounted.
     */
    public static File getStorageRoot(Context c) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        // getExternalFilesDir(null) gives the app's own folder on that storage.
        return c.getExternalFilesDir(null);
    }

    public File getFontFile() {
        String path = getPrefs().getString("pref_font_file", null);
        // An unset or empty path means no custom font.
        if (path == null || path.length() == 0)
            return null;
        return new File(path);
    }

    public String getSecretKey() {
        return getString(R.string.const_api_secret_key);
    }

    public String getSavedSid() {
        return getPrefs().getString("saved_sid", null);
    }

    /**
     * A null sid clears the saved one.
     */
    public void saveSid(String sid) {
        if (sid == null)
            getPrefs().edit().remove("saved_sid").apply();
        else
            getPrefs().edit().putString("saved_sid", sid).apply();
    }

    /**
     * An empty id or password makes the config invalid, which means anonymous.
     */
    public ServerConfig getServerConfig() {
        String id = getPrefs().getString("talk_login_id", "");
        String pw = getPrefs().getString("talk_login_password", "");
        // The same id and password fill both credential pairs of the config.
        return new ServerConfig(true, true, id, pw, id, pw);
    }
}
