/*
 * Per tracker state: the WebView that receives reports, held weakly so the tracker does not keep
 * it alive, and the last background flag passed in.
 */
package state;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * The target WebView of a tracker, held weakly, and the background flag last given to it.
 */
public class TrackerState {
    private final WeakReference<WebView> target;
    private boolean background;

    public TrackerState(WebView target) {
        this.target = new WeakReference<WebView>(target);
    }

    /**
     * null once the WebView has been collected
     */
    public WebView getTarget() {
        return target.get();
    }

    /**
     * Only records the flag; nothing in this class passes it on to the WebView.
     */
    public void updateVisibility(boolean background) {
        this.background = background;
    }
}
