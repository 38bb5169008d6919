/*
 * Holds the tracked view through a ViewReference and the target through a TrackerState, both
 * weakly, so a tracker keeps neither alive. Each lifecycle step is reported to the shared
 * TrackerRegistry.
 */
package tracker;

import android.view.View;
import android.webkit.WebView;

import app.tracking.TrackerRegistry;
import state.TrackerState;
import viewref.ViewReference;

/**
 * Tracks one view and reports to one WebView target. It is registered on construction, active
 * between start and finish, and unregistered by finish.
 */
public class Tracker {
    private final ViewReference view;
    private final TrackerState state;
    /**
     * Only start and finish change it.
     */
    private boolean running;

    public Tracker(View view, WebView target) {
        this.view = new ViewReference(view);
        this.state = new TrackerState(target);
        // The registry receives this object before start has been called.
        TrackerRegistry.getInstance().register(this);
    }

    public void start() {
        running = true;
        TrackerRegistry.getInstance().activate(this);
    }

    public void finish() {
        running = false;
        // The flag drops before unregistering, so the registry already sees the tracker as not
        // running.
        TrackerRegistry.getInstance().unregister(this);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * null once the view has been collected
     */
    public View getView() {
        return view.get();
    }

    public TrackerState getState() {
        return state;
    }
}
