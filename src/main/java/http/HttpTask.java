/*
 * Runs one HTTP request as a background task and passes the result to subclass hooks.
 * doInBackground calls execute, which builds the request and lets prepareRequest fill or veto it.
 * It then sends the request through send and calls onResponse with a reader for status 200, or
 * onFailure otherwise. send points the talk hosts at a test server when one is configured, drops
 * headers with null values, and buffers the body before closing its client. Errors and
 * cancellation still finish the task, so a TaskQueue moves on.
 */
package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import app.task.CallbackTask;
import app.task.TaskQueue;

/**
 * One HTTP request run as a task. Subclasses build the request and read the response; the
 * callbacks run on the task's worker thread.
 */
public abstract class HttpTask extends CallbackTask {

    private static final String[] MAPPED_HOSTS = {
            "talk.jp", "classic.talk-platform.com", "api.talk-platform.com" };

    /**
     * The URL used when the task runs; setUrl changes it if called before then.
     */
    private String url;

    /** The status of the last response, 0 before one arrives. */
    protected int statusCode;

    public HttpTask(String url) {
        super(null);
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Queues this task on the given serial queue. Call it on the main thread.
     */
    public void execute(TaskQueue queue) {
        queue.enqueue(this);
    }

    /**
     * Runs this task on AsyncTask's own serial executor, with no owning queue. Main thread only.
     */
    public void start() {
        execute();
    }

    protected abstract String getEncoding();

    /**
     * Fills the request; false cancels it and reports onFailure(false).
     */
    protected boolean prepareRequest(HttpRequestBase request) {
        return true;
    }

    /**
     * Called for status 200 only.
     */
    protected abstract void onResponse(HttpResponse response, BufferedReader reader)
            throws IOException, InterruptedException;

    /**
     * Called on an exception, a veto from prepareRequest or a status other than 200. useCache is
     * true for 304.
     */
    protected abstract void onFailure(boolean useCache);

    protected HttpRequestBase createRequest(String url) {
        return new HttpGet(url);
    }

    protected HttpResponse executeRequest(HttpRequestBase request) throws IOException {
        return send(request);
    }

    protected void readResponse(HttpResponse response, InputStream in)
            throws IOException, InterruptedException {
        // The body is decoded with the charset name the subclass gives; an unknown name throws
        // UnsupportedEncodingException, which doInBackground turns into onFailure(false).
        onResponse(response, new BufferedReader(new InputStreamReader(in, getEncoding())));
    }

    protected boolean execute(String url) throws IOException, InterruptedException {
        HttpRequestBase request = createRequest(url);
        // A veto is reported as a plain failure, never as use of the cache.
        if (!prepareRequest(request)) {
            onFailure(false);
            return false;
        }
        HttpResponse response = executeRequest(request);
        // The interrupt is checked after the blocking send, and Thread.interrupted also clears the
        // flag. The exception makes doInBackground report cancellation instead of failure.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // The status is kept in statusCode so the subclass hooks, onFailure included, can read it.
        statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            // Example: 304 gives onFailure(true), while 404 or 500 give onFailure(false).
            onFailure(statusCode == HttpStatus.SC_NOT_MODIFIED);
            return false;
        }
        // With the default executeRequest the body is already in memory; a 200 response with no
        // entity throws here and ends in onFailure(false).
        readResponse(response, response.getEntity().getContent());
        return true;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            execute(url);
        } catch (InterruptedException e) {
            onCancelled();
        } catch (Exception e) {
            // Any other exception, such as a connection error, a timeout, or a runtime error in a
            // hook, is reported as onFailure(false).
            onFailure(false);
        }
        // A null result lets onPostExecute finish the task, so the owning queue advances.
        return null;
    }

    @Override
    protected void onCancelled(Object result) {
        onCancelled();
        // Without this a cancelled task would stall its queue.
        finish(null);
    }

    /**
     * Writes one key=value per line in the map's iteration order, with no URL encoding; an empty
     * map gives "".
     */
    protected static String formatParams(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('\n');
        }
        return text.toString();
    }

    /**
     * Writes one "name: value" line per header; an empty array gives "".
     */
    protected static String formatHeaders(Header[] headers) {
        StringBuilder text = new StringBuilder();
        for (Header header : headers) {
            text.append(header.getName()).append(": ").append(header.getValue()).append('\n');
        }
        return text.toString();
    }

    /**
     * With the system property talk.server set (e.g. http://127.0.0.1:8080), https://H/rest
     * becomes talk.server/H/rest for the talk hosts. Any other URL, or an unset or empty
     * property, leaves the URL unchanged.
     */
    public static String mapUrl(String url) {
        String server = System.getProperty("talk.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        for (String host : MAPPED_HOSTS) {
            String prefix = "https://" + host + "/";
            if (url.startsWith(prefix)) {
                return server + "/" + url.substring("https://".length());
            }
        }
        return url;
    }

    /**
     * Sends the request on a client of its own and returns the response of any status, with its
     * body read whole.
     */
    public static HttpResponse send(HttpRequestBase request) throws IOException {
        // Mapping is done here, so requests sent straight through send follow the talk.server
        // setting too.
        request.setURI(URI.create(mapUrl(request.getURI().toString())));
        for (Header header : request.getAllHeaders()) {
            // A header whose value is null is dropped, so callers can leave optional headers set
            // to null.
            if (header.getValue() == null) {
                request.removeHeader(header);
            }
        }

        // A new client per call means no connection or cookie carries over between requests.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // The timeouts are 15 seconds to connect and 30 seconds between reads; a timeout surfaces
        // as an IOException.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        try {
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The body is read whole into memory because the finally block shuts down the
                // connection manager, after which a streamed body could no longer be read.
                response.setEntity(new BufferedHttpEntity(entity));
            }
            return response;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
