/*
 * Fetches a thread's dat file with a GET and returns its lines. The query carries the sid, the app
 * key, the time in seconds and a hash that signs them. Each path clears the receiver after calling
 * it. A 401 failure maps to onSessionExpired, and every other failure or a cancel maps to
 * onFailed.
 */
package app.bbs.request;

import crypto.WriteTokenGenerator;

import http.HttpTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import util.EncodingUtil;

/**
 * Reads a thread's dat lines with a signed session query. The receiver hears of one outcome at
 * most.
 */
public class SidConnection extends HttpTask {

    public interface Receiver {
        void onReceived(List<String> datLines);

        void onSessionExpired();

        void onFailed();
    }

    private final String sid;
    private final String appKey;
    private final String secretKey;
    private Receiver receiver;

    public SidConnection(String datUrl, String sid, String appKey, String secretKey, Receiver receiver) {
        super(datUrl);
        this.sid = sid;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.receiver = receiver;
    }

    @Override
    protected String getEncoding() {
        return EncodingUtil.getDefaultCharset();
    }

    @Override
    protected HttpRequestBase createRequest(String url) {
        // The time in the query is the one signed, in whole seconds.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signed string is sid, app key and time joined by "<>", such as "s<>a<>1700000123",
        // keyed by secretKey. The query sends the same time string, so the two match.
        String hash = WriteTokenGenerator.generate(sid + "<>" + appKey + "<>" + time, secretKey);
        return new HttpGet(url + "?sid=" + encode(sid) + "&appkey=" + encode(appKey)
                + "&time=" + time + "&hash=" + encode(hash));
    }

    @Override
    protected void onResponse(HttpResponse response, BufferedReader reader)
            throws IOException, InterruptedException {
        List<String> lines = new ArrayList<String>();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        // The interrupt is tested after the reader is closed, so an interrupted task throws
        // instead of delivering lines.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (receiver != null) {
            receiver.onReceived(lines);
        }
        receiver = null;
    }

    @Override
    protected void onFailure(boolean useCache) {
        if (receiver != null) {
            // 401 means the server no longer accepts the session.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                receiver.onSessionExpired();
            } else {
                receiver.onFailed();
            }
        }
        receiver = null;
    }

    @Override
    protected void onCancelled() {
        if (receiver != null) {
            receiver.onFailed();
        }
        receiver = null;
    }

    /**
     * sid, appKey and the hash must be non-null, since URLEncoder.encode throws on null.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            return value;
        }
    }
}
