package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.webkit.WebView;

import app.tracking.ContextHolder;
import app.tracking.ForegroundMonitor;
import app.tracking.TrackerRegistry;
import app.tracking.TrackingManager;
import diagnostics.Diagnostics;
import tracker.Tracker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A tracker on a WebView; the font scale reaches the page, and the app lifecycle pauses diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {
    @Test
    public void trackAWebView() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().setContext(app);
        TrackingManager.getInstance().init(ContextHolder.getInstance().getContext());
        app.registerActivityLifecycleCallbacks(ForegroundMonitor.getInstance());

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        WebView web = new WebView(screen.get());
        screen.get().setContentView(web);
        Tracker tracker = new Tracker(web, web);
        tracker.start();
        assertTrue(TrackerRegistry.getInstance().hasActive());
        assertTrue(Diagnostics.getInstance().isRunning());
        assertEquals(1.0f, TrackingManager.getInstance().getFontScale(), 0f); // the system value, pushed on start

        TrackingManager.getInstance().setFontScale(1.3f);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:if(window.trackingBridge){trackingBridge.setFontScale(1.3)}", shadowOf(web).getLastLoadedUrl());

        // the app leaves the screen: the process is no longer of foreground importance
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        screen.pause().stop();
        assertFalse(Diagnostics.getInstance().isRunning());

        tracker.finish();
        assertFalse(TrackerRegistry.getInstance().hasActive());
    }
}
