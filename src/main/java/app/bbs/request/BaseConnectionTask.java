/*
 * Sends a POST about one thread through HttpPostTask and puts the shared standard headers on each
 * request. Subclasses build the body and read the reply. This class only maps failure to
 * onConnectionError(true) and cancellation to onConnectionError(false). After either one it clears
 * the listener, so no later callback reaches it.
 */
package app.bbs.request;

import http.HttpPostTask;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadData;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A POST about one thread. Failure and cancellation reach the listener once, as a connection
 * error.
 */
public abstract class BaseConnectionTask extends HttpPostTask {

    public interface Listener {
        void onConnectionError(boolean retry);

        void onPosted();

        void onPostFailed(String message);

        void onMessage(String message);

        void onPostRetryNotice(ThreadData result, String message, long retryTime);
    }

    protected final ThreadInfo threadInfo;
    protected final ThreadData threadData;
    protected final String referer;
    protected Listener listener;
    private final HashMap<String, String> stdHeaders;

    /**
     * stdHeaders is kept by reference, so entries put into that map before the request is built
     * are still sent.
     */
    public BaseConnectionTask(ThreadInfo threadInfo, String requestURL, String referer, ThreadData threadData,
            HashMap<String, String> stdHeaders, Listener listener) {
        super(requestURL);
        this.threadInfo = threadInfo;
        this.referer = referer;
        this.threadData = threadData;
        this.stdHeaders = stdHeaders;
        this.listener = listener;
    }

    @Override
    protected HttpRequestBase createRequest(String url) {
        HttpRequestBase request = super.createRequest(url);
        for (Map.Entry<String, String> header : stdHeaders.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        return request;
    }

    @Override
    protected void onFailure(boolean useCache) {
        if (listener != null) {
            listener.onConnectionError(true);
        }
        listener = null;
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onConnectionError(false);
        }
        listener = null;
    }
}
