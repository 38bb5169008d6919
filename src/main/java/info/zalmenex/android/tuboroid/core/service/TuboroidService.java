/*
 * Runs favorites update checks for bound clients. The interface calls either set the two update
 * flags or request a check. startUpdate lets a check through when it is forced or either flag is
 * on, hands it to the application's agent, and marks a check as running until the agent's callback
 * clears the mark and broadcasts ACTION_THREAD_DATA_UPDATED within the app's own package. A
 * request made while a check runs is logged and dropped, not queued.
 */
package info.zalmenex.android.tuboroid.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import agent.TuboroidAgent;
import app.input.FileLogger;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;

/**
 * Checks the bookmarked threads for updates, one check at a time, and announces new data with
 * ACTION_THREAD_DATA_UPDATED.
 */
public class TuboroidService extends Service implements ITuboroidService {
    public static final String ACTION_THREAD_DATA_UPDATED = "info.zalmenex.android.tuboroid.core.service.TuboroidService.THREAD_DATA_UPDATED";
    public static final String ACTION_BEGIN_CHECK_UPDATE = "info.zalmenex.android.tuboroid.core.service.TuboroidService.BEGIN_CHECK_UPDATE";

    public class LocalBinder extends Binder {
        public ITuboroidService getService() {
            return TuboroidService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();

    /**
     * volatile because the setters are not synchronized and may run on a different thread from
     * startUpdate.
     */
    private volatile boolean backgroundUpdate = false;
    private volatile boolean foregroundUpdate = false;
    /**
     * Read and written only under this object's lock, both in startUpdate and in the completion
     * callback.
     */
    private boolean updating = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void setBackgroundUpdate(boolean b) {
        backgroundUpdate = b;
    }

    @Override
    public void setForegroundUpdate(boolean b) {
        foregroundUpdate = b;
    }

    @Override
    public void updateFavorites(boolean force) {
        startUpdate(force, false);
    }

    @Override
    public void updateFavoritesWithEntries(boolean force) {
        startUpdate(force, true);
    }

    private TuboroidAgent getAgent() {
        return ((TuboroidApplication) getApplication()).getAgent();
    }

    /**
     * Runs unless neither force nor an update flag is set, or a check is still running.
     */
    private synchronized void startUpdate(boolean force, boolean withEntries) {
        // With force false and both flags false nothing happens; with force true the check runs
        // even with both flags off.
        if (!force && !backgroundUpdate && !foregroundUpdate)
            return;
        if (updating) {
            FileLogger.info("favorites update already running");
            return;
        }
        updating = true;
        getAgent().checkBookmarkUpdates(withEntries, new Runnable() {
            @Override
            public void run() {
                synchronized (TuboroidService.this) {
                    // Cleared before the broadcast, so a receiver that requests another check at
                    // once is not turned away.
                    updating = false;
                }
                // setPackage limits delivery to this app.
                sendBroadcast(new Intent(ACTION_THREAD_DATA_UPDATED).setPackage(getPackageName()));
            }
        });
    }
}
