/*
 * Sends a POST about one board, puts the shared standard headers on each request and reports to a
 * Listener. Failure reports onConnectionError(true) and cancellation reports
 * onConnectionError(false). Both clear the listener, so it hears one outcome. Unlike the thread
 * version, the retry notice passes the ResponseData with no retry time.
 */
package app.bbs.request;

import http.HttpPostTask;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.common.ResponseData;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A POST about one board, the twin of BaseConnectionTask. Failure and cancellation reach the
 * listener once, as a connection error.
 */
public abstract class BoardConnectionTask extends HttpPostTask {

    public interface Listener {
        void onConnectionError(boolean retry);

        void onPosted();

        void onPostFailed(String message);

        void onMessage(String message);

        void onPostRetryNotice(ResponseData result, String message);
    }

    protected final BoardInfo boardInfo;
    protected final ResponseData responseData;
    protected final String referer;
    protected Listener listener;
    private final HashMap<String, String> stdHeaders;

    public BoardConnectionTask(BoardInfo boardInfo, String requestURL, String referer, ResponseData responseData,
            HashMap<String, String> stdHeaders, Listener listener) {
        super(requestURL);
        this.boardInfo = boardInfo;
        this.referer = referer;
        this.responseData = responseData;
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
