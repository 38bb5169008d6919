/*
 * Declares how replies are posted. A subclass starts a post for one thread with its data, server
 * config and session id, returns a handle, and reports the outcome through PostListener, whose
 * retry notice carries a retry time. The app services are kept for subclasses to use.
 */
package core;

import app.thread.cache.AppServices;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;
import info.zalmenex.android.tuboroid.core.data.common.ThreadData;

/**
 * Posts a reply to a thread.
 */
public abstract class EntryPoster {

    public static class PostHandle {
    }

    public interface PostListener {
        void onConnectionError(boolean retry);

        void onPosted();

        void onPostFailed(String message);

        void onMessage(String message);

        void onPostRetryNotice(ThreadData result, String message, long retryTime);
    }

    protected final AppServices app;

    public EntryPoster(AppServices app) {
        this.app = app;
    }

    public abstract PostHandle startPost(ThreadInfo threadInfo, ThreadData data, ServerConfig config, String sid,
            PostListener listener);
}
