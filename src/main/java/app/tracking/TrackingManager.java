/*
 * Coordinates tracking: while any tracker is active it keeps ForegroundMonitor registered with
 * itself as listener, Diagnostics running and a ValueObserver started, and it forwards font scale
 * changes to active trackers through WebViewBridge.
 */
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

    private final Provider provider;
    private final TrackingKind kind;
    private ValueObserver monitor;
    /**
     * Stays 0 until setFontScale is first called.
     */
    private float fontScale = 0;
    private static TrackingManager instance;

    public TrackingManager(Provider provider, TrackingKind kind) {
        this.provider = provider;
        this.kind = kind;
    }

    public static TrackingManager getInstance() {
        if (instance == null) {
            TrackingKind kind = new TrackingKind(3);
            Provider provider = new Provider(6);
            instance = new TrackingManager(provider, kind);
        }
        return instance;
    }

    /**
     * Fetched lazily on the first setFontScale call.
     */
    private TrackerRegistry trackers;

    public void setFontScale(float scale) {
        fontScale = scale;
        if (trackers == null) trackers = TrackerRegistry.getInstance();
        // Only active trackers receive the new scale; the value is also kept for getFontScale.
        for (Tracker tracker : trackers.getActiveTrackers()) {
            TrackerState state = tracker.getState();
            WebViewBridge bridge = WebViewBridge.getInstance();
            bridge.updateFontScale(state.getTarget(), scale);
        }
    }

    public void start() {
        ForegroundMonitor.getInstance().setListener(this);
        ForegroundMonitor.getInstance().register();
        Diagnostics.getInstance().start();
        // init must have run first, since monitor is only created there; the same holds for stop.
        monitor.start();
    }

    public void stop() {
        Diagnostics.getInstance().stop();
        ForegroundMonitor.getInstance().unregister();
        monitor.stop();
    }

    public void init(Context context) {
        Provider device = new Provider(5);
        Handler handler = new Handler();
        // The manager passes itself as the observer's ValueListener.
        monitor = new ValueObserver(handler, context, device, this);
    }

    public float getFontScale() {
        return fontScale;
    }
}
