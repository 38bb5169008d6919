/*
 * Declares how a new thread is posted to a board. A subclass starts the post with the response
 * data, server config and session id, returns a handle, and reports to PostListener. Unlike the
 * reply poster, the retry notice here carries no retry time.
 */
package core;

import app.thread.cache.AppServices;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.common.ResponseData;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

/**
 * Posts a new thread to a board.
 */
public abstract class ThreadPoster {

    public static class PostHandle {
    }

    public interface PostListener {
        void onConnectionError(boolean retry);

        void onPosted();

        void onPostFailed(String message);

        void onMessage(String message);

        void onPostRetryNotice(ResponseData result, String message);
    }

    protected final AppServices app;

    public ThreadPoster(AppServices app) {
        this.app = app;
    }

    public abstract PostHandle startPost(BoardInfo boardInfo, ResponseData data, ServerConfig config, String sid,
            PostListener listener);
}
