// Stand-in for the request scheduler of the ad SDK: one pending job on the main looper. The job
// counts as scheduled from schedule() until clearScheduleId(), also while its request is in flight.
package com.socdm.d.adgeneration;

import android.os.Handler;
import android.os.Looper;

class ADGScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable job;

    void schedule(Runnable r, long delayMs) {
        clearScheduleId();
        job = r;
        handler.postDelayed(r, delayMs);
    }

    boolean isScheduled() {
        return job != null;
    }

    void clearScheduleId() {
        if (job != null) {
            handler.removeCallbacks(job);
            job = null;
        }
    }

    boolean shouldClearScheduleId(ADGResponse r) {
        return r == null || !r.hasAd() || r.getRefresh() <= 0;
    }
}
