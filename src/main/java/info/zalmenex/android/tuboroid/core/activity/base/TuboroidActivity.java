package info.zalmenex.android.tuboroid.core.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import agent.TuboroidAgent;
import app.thread.PostState;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;

/**
 * The base of the app's plain screens: theme, window and orientation settings, and flick
 * navigation.
 */
public class TuboroidActivity extends Activity {
    private final ActivityCommon common = new ActivityCommon(this);

    public TuboroidApplication getApp() {
        return (TuboroidApplication) getApplication();
    }

    public TuboroidAgent getAgent() {
        return getApp().getAgent();
    }

    public PostState getPostManager() {
        return getAgent().getPostState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        common.beforeCreate();
        super.onCreate(savedInstanceState);
        common.afterCreate();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        common.onRestart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        common.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The forward is prepared when the user leaves (Back, or a rightward flick), so a result a
     * screen sets before its own finish() is kept.
     */
    @Override
    public void onBackPressed() {
        common.beforeFinish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!common.onActivityResult(requestCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
