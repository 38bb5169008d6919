package info.zalmenex.android.tuboroid.core.activity.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.input.FlickHelper;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;

/**
 * The part TuboroidActivity and TuboroidListActivity share: window settings, recreation after a
 * settings change, and flick navigation. The board list's base shares the flick navigation.
 */
public final class ActivityCommon {
    private final Activity activity;
    private TuboroidApplication.AppSettingsState appSettings;
    private GestureDetector gestureDetector;

    public ActivityCommon(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs before super.onCreate, so the views created there get the theme.
     */
    void beforeCreate() {
        TuboroidApplication app = (TuboroidApplication) activity.getApplication();
        if (app.isFullScreen()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.setRequestedOrientation(app.getScreenOrientation());
        activity.setTheme(app.getThemeResId());
        appSettings = app.getAppSettingsState();
    }

    public void afterCreate() {
        gestureDetector = FlickHelper.createGestureDetector(activity);
    }

    void onRestart() {
        if (appSettings.isChanged())
            activity.recreate();
    }

    /**
     * Feeds the gesture detector while the flick setting has a direction that acts.
     * FlickGestureListener acts on "0" (both), "1" (forward) and "2" (back); "3" is off.
     */
    public void onTouchEvent(MotionEvent ev) {
        String flick = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .getString("pref_enable_flick", "0");
        if (flick.equals("0") || flick.equals("1") || flick.equals("2"))
            gestureDetector.onTouchEvent(ev);
    }

    void beforeFinish() {
        FlickHelper.prepareForward(activity);
    }

    /**
     * A plain start of one of this app's screens asks for its result as request 0, so the forward
     * that the screen prepares when the user leaves it comes back here.
     */
    public int requestCodeFor(Intent intent, int requestCode) {
        ComponentName target = intent.getComponent();
        if (requestCode < 0 && target != null && activity.getPackageName().equals(target.getPackageName()))
            return 0;
        return requestCode;
    }

    /**
     * Request 0 is a screen of this app started without a request code of its own, or by a forward
     * flick. Its result carries the intent to go forward to, which the next leftward flick starts.
     * Returns false for other results.
     */
    public boolean onActivityResult(int requestCode, Intent data) {
        if (requestCode != 0 || data == null)
            return false;
        activity.getIntent().putExtra("forwardIntent", data);
        return true;
    }
}
