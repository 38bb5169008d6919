// Stand-in for the bid request of the Amazon APS SDK. There is no bidder: every load answers
// onFailure on the main looper, and again every auto-refresh period while not stopped.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DTBAdSize[] sizes = new DTBAdSize[0];
    private int autoRefreshSeconds;
    private Runnable pending;

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        // The sizes are stored but nothing reads them, so every load fails alike; the real request
        // sends its sizes to the bidder.
        this.sizes = sizes;
    }

    public void setAutoRefresh(int seconds) {
        autoRefreshSeconds = seconds;
    }

    public void stop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void loadAd(final DTBAdCallback callback) {
        stop();
        pending = new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError("no bidder"));
                // The callback may have stopped or reloaded this request.
                if (pending == this && autoRefreshSeconds > 0) {
                    handler.postDelayed(this, autoRefreshSeconds * 1000L);
                }
            }
        };
        handler.post(pending);
    }
}
