/*
 * Tracks whether the app has gone to the background from activity start and stop callbacks, and
 * pushes the flag to every registered tracker's state. A start always means foreground; a stop
 * means background only when the process is no longer foreground-important and no running active
 * tracker's view holds window focus. Changes are acted on only between register and unregister,
 * and Diagnostics is started or paused only while a listener is set.
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import diagnostics.Diagnostics;
import tracker.Tracker;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    @SuppressLint("StaticFieldLeak")
    private static ForegroundMonitor instance = new ForegroundMonitor();

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    public interface Listener {
    }

    private Listener listener;
    private boolean registered;
    /**
     * Last known state, true in the background; register and unregister both reset it to false.
     */
    private boolean background;

    private ForegroundMonitor() {
    }

    private void updateTrackers() {
        // the flag is set true when the app goes to the background
        boolean backgroundNow = background;
        for (Tracker tracker : TrackerRegistry.getInstance().getTrackers()) {
            tracker.getState().updateVisibility(backgroundNow);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * pushes the reset flag to all trackers at once, since setBackground ignores calls that change
     * nothing
     */
    public void register() {
        registered = true;
        background = false;
        updateTrackers();
    }

    public void unregister() {
        registered = false;
        background = false;
        listener = null;
    }

    /**
     * Repeated calls with the same value do nothing; while unregistered the flag is still stored,
     * so the next register resets it.
     */
    private void setBackground(boolean background) {
        if (this.background != background) {
            this.background = background;
            if (registered) {
                updateTrackers();
                // The listener has no methods; a non-null one only enables the Diagnostics start
                // and pause calls.
                Listener localListener = listener;
                if (localListener != null) {
                    Diagnostics diagnostics = Diagnostics.getInstance();
                    if (background == false) {
                        diagnostics.start();
                    } else {
                        diagnostics.pause();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        setBackground(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // getMyMemoryState fills in the importance of this process; any level other than
        // IMPORTANCE_FOREGROUND counts as not foreground.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        boolean notForeground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // true while no running tracker's view holds window focus
        boolean noViewFocused = true;
        for (Tracker tracker : TrackerRegistry.getInstance().getActiveTrackers()) {
            if (!tracker.isRunning()) {
                continue;
            }
            View trackerView = tracker.getView();
            if (trackerView != null && trackerView.hasWindowFocus()) {
                noViewFocused = false;
            }
        }
        // For example, an activity stopping while a running tracker's view still has focus keeps
        // the app in the foreground.
        setBackground(notForeground && noViewFocused);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
