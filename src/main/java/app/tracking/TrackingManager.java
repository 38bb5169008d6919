package app.tracking;

import android.content.Context;
import android.os.Handler;

import common.Provider;
import diagnostics.Diagnostics;
import observer.ValueListener;
import observer.ValueObserver;
import state.TrackerState;
import tracker.Tracker;

public class TrackingManager implements ValueListener, ForegroundMonitor.Listener {

    private final Provider layout;
    private final TrackingKind tabsBuilder;
    private ValueObserver monitor;
    private float fontScale = 0;
    private static TrackingManager instance;

    public TrackingManager(Provider layout, TrackingKind tabsBuilder) {
        this.layout = layout;
        this.tabsBuilder = tabsBuilder;
    }

    /**
     * builds the shared instance on the first call; later calls return that same object
     */
    public static TrackingManager getInstance() {
        if (instance == null) {
            TrackingKind tabs = new TrackingKind(3);
            Provider layout = new Provider(6);
            instance = new TrackingManager(layout, tabs);
        }
        return instance;
    }

    private TrackerRegistry trackers;

    /**
     * stores the scale and pushes it to the target of every currently active tracker; fontScale
     * stays 0 until then
     */
    public void setFontScale(float f) {
        fontScale = f;
        if (trackers == null) trackers = TrackerRegistry.getInstance();
        for (Tracker tracker : trackers.getActiveTrackers()) {
            TrackerState valuestore = tracker.getState();
            WebViewBridge webview_traversal = WebViewBridge.getInstance();
            webview_traversal.updateFontScale(valuestore.getTarget(), f);
        }
    }

    /**
     * runs when the first tracker becomes active; init must have run first, or monitor is null
     * here
     */
    public void start() {
        ForegroundMonitor.getInstance().setListener(this);
        ForegroundMonitor.getInstance().register();
        Diagnostics.getInstance().start();
        monitor.start();
    }

    /**
     * runs when the last active tracker goes away; unregister also drops this object as the
     * listener
     */
    public void stop() {
        Diagnostics.getInstance().stop();
        ForegroundMonitor.getInstance().unregister();
        monitor.stop();
    }

    public void init(Context context) {
        Provider device = new Provider(5);
        // binds to the calling thread's Looper, so init needs a thread that has one
        Handler handler = new Handler();
        monitor = new ValueObserver(handler, context, device, this);
    }

    public float getFontScale() {
        return fontScale;
    }
}
