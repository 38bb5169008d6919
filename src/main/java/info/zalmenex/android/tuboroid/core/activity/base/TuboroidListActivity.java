package info.zalmenex.android.tuboroid.core.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import agent.TuboroidAgent;

import info.zalmenex.android.tuboroid.core.activity.common.HelpActivity;
import info.zalmenex.android.tuboroid.core.activity.common.SettingActivity;
import info.zalmenex.android.tuboroid.core.activity.x2ch.Find2chSearchActivity;
import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.service.TuboroidService;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import jp.emprise.android.x2chGear.R;

/**
 * The base of the app's list screens. It shares TuboroidActivity's settings and flick handling,
 * and tells the subclass when the service reports new thread data.
 */
public abstract class TuboroidListActivity extends NSimpleListActivity {
    private final ActivityCommon common = new ActivityCommon(this);

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBookmarkChanged();
            onHistoryChanged();
        }
    };

    public TuboroidApplication getApp() {
        return (TuboroidApplication) getApplication();
    }

    public TuboroidAgent getAgent() {
        return getApp().getAgent();
    }

    protected void onBookmarkChanged() {
    }

    protected void onHistoryChanged() {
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
    protected void onResume() {
        super.onResume();
        registerReceiver(dataReceiver, new IntentFilter(TuboroidService.ACTION_THREAD_DATA_UPDATED));
        // The first load of the bookmark, manage and history lists.
        onBookmarkChanged();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(dataReceiver);
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        common.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        common.beforeFinish();
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, common.requestCodeFor(intent, requestCode), options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!common.onActivityResult(requestCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, Find2chSearchActivity.class));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
