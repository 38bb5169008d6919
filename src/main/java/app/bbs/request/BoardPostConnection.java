/*
 * Posts a new thread to a board as a signed form POST and tells the listener how the server
 * answered. The caller sets the app key, token key, sid, write key and optional extend token
 * before running the task. execute builds the request, and prepareRequest fills the form body,
 * signs the raw values and sets the headers. onResponse stores any new write key and extend token
 * in responseData.cache, then picks the listener callback by status code.
 */
package app.bbs.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.common.ResponseData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

import app.input.FileLogger;
import crypto.WriteTokenGenerator;
import util.StringUtil;

/**
 * Posts a new thread to a board; the new-thread twin of PostConnection.
 */
public class BoardPostConnection extends BoardConnectionTask {
    private String tokenKey;
    private String appKey;
    private String sid;
    private String talkSid;
    private String writeKey;
    private String writeKeyExtendToken;
    /**
     * Matches a talk URL ending in six digits. A 400 reply whose body holds one is passed to
     * onMessage.
     */
    private Pattern talkUrlPattern = Pattern.compile("https://talk.jp/a/[0-9]{6}");

    public BoardPostConnection(BoardInfo boardInfo, String requestURL, String referer, ResponseData data, String talkSid,
            HashMap<String, String> stdHeaders, BoardConnectionTask.Listener listener) {
        super(boardInfo, requestURL, referer, data, stdHeaders, listener);
        // A null or empty talkSid is stored as "". That leaves out the X-Talk-Sid header, but the
        // value still closes the signed string.
        this.talkSid = StringUtil.isNotEmpty(talkSid) ? talkSid : "";
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setWriteKey(String writeKey) {
        this.writeKey = writeKey;
    }

    public void setWriteKeyExtendToken(String writeKeyExtendToken) {
        this.writeKeyExtendToken = writeKeyExtendToken;
    }

    @Override
    protected String getEncoding() {
        return "UTF-8";
    }

    @Override
    protected boolean execute(String requestURL) throws IOException, InterruptedException {
        // Every status is read, because the error statuses carry the server's answer.
        if (Thread.interrupted())
            throw new InterruptedException();

        HttpRequestBase httpRequest = this.createRequest(requestURL);
        prepareRequest(httpRequest);
        HttpResponse httpResponse = this.executeRequest(httpRequest);

        // Checked again after the blocking call, so an interrupted task throws instead of handling
        // a reply. Thread.interrupted clears the flag as it tests it.
        if (Thread.interrupted())
            throw new InterruptedException();

        // The status is stored before the body is read so the reply handling can branch on it.
        // true is returned for every status.
        statusCode = httpResponse.getStatusLine().getStatusCode();
        readResponse(httpResponse, httpResponse.getEntity().getContent());
        return true;
    }

    @Override
    protected boolean prepareRequest(HttpRequestBase request) {
        StringBuilder query = new StringBuilder();
        // Whole seconds since the epoch: 1700000123456 ms gives "1700000123". The same string goes
        // into the form and into the signed string.
        String unixtime = String.valueOf(System.currentTimeMillis() / 1000);
        // URLEncoder.encode throws on null, so every value must be set before this runs.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bbs", boardInfo.serverDef.boardId);
        params.put("subject", responseData.title);
        params.put("FROM", responseData.name);
        params.put("mail", responseData.path);
        params.put("MESSAGE", responseData.summary);
        params.put("time", unixtime);
        params.put("sid", sid);
        params.put("appkey", appKey);

        // HashMap order is unspecified, so the fields may come in any order. Each value is
        // URL-encoded as UTF-8, so a space becomes "+".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(param.getKey());
            query.append("=");
            String v = param.getValue();
            try {
                v = URLEncoder.encode(v, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
            query.append(v);
        }

        // The thread key is empty for a new thread. The values are hashed unencoded.
        String hashSt = String.format("%s<>%s<>%s<>%s<>%s<>%s<>%s", params.get("bbs"), "", params.get("subject"),
                params.get("MESSAGE"), unixtime, sid, talkSid);
        // The token signs the raw values joined by "<>", with an empty thread key second. For
        // example, bbs "b", subject "t", MESSAGE "m", time "1700000123", sid "s" and talkSid "k"
        // give "b<><>t<>m<>1700000123<>s<>k". The name and mail fields are not signed.
        String writeToken = WriteTokenGenerator.generate(hashSt, tokenKey);

        try {
            ((HttpPost) request).setEntity(new StringEntity(query.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (StringUtil.isNotEmpty(this.talkSid)) {
            request.setHeader("X-Talk-Sid", talkSid);
        }
        request.setHeader("Referer", this.referer);
        request.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The write key is sent as set. The extend token is sent only when it has non-blank text.
        request.setHeader("X-Write-Key", writeKey);
        request.setHeader("X-Write-Token", writeToken);
        if (StringUtil.isNotBlank(writeKeyExtendToken)) {
            request.setHeader("X-Write-Key-Extend-Token", writeKeyExtendToken);
        }

        // The log gets a copy with sid and appkey masked, while the sent form keeps the real
        // values.
        HashMap<String, String> loggedParams = new HashMap<String, String>(params);
        loggedParams.put("sid", "***");
        loggedParams.put("appkey", "***");
        FileLogger.info("<CONNECT> Request param:\n " + formatParams(loggedParams));
        return true;
    }

    /**
     * The shape of the JSON error body: an object whose error member holds a message string.
     */
    static class ErrorResponse {
        static class ErrorDetail {
            @SerializedName("message")
            public String message;
        }

        @SerializedName("error")
        public ErrorDetail error;
    }

    @Override
    protected void onResponse(HttpResponse response, BufferedReader reader) throws IOException {
        // The headers are read before the body and the status check, so a refused post still
        // updates the cached key and token. A missing or empty header leaves the cache as it was.
        Header headerWriteKey = response.getFirstHeader("x-write-key");
        if (headerWriteKey != null && StringUtil.isNotEmpty(headerWriteKey.getValue())) {
            // Kept in responseData.cache for the next post.
            this.responseData.cache.put("X-Write-Key", headerWriteKey.getValue());
        }
        Header headerWriteKeyExtendToken = response.getFirstHeader("x-write-key-extend-token");
        if (headerWriteKeyExtendToken != null && StringUtil.isNotEmpty(headerWriteKeyExtendToken.getValue())) {
            this.responseData.cache.put("X-Write-Key-Extend-Token", headerWriteKeyExtendToken.getValue());
        }

        StringBuilder resSb = new StringBuilder();
        String line;
        try {
            // Lines are joined with their breaks dropped, so the pattern and the JSON parser see
            // the whole body as one string.
            while ((line = reader.readLine()) != null)
                resSb.append(line);
        } finally {
            reader.close();
        }
        String responseBody = resSb.toString();
        FileLogger.info("<CONNECT> Response status: " + statusCode);

        Matcher matcher = talkUrlPattern.matcher(responseBody);
        String talkUrl = null;
        if (matcher.find())
            talkUrl = matcher.group();
        // With no listener the body is still read and the key cached, but nothing is reported.
        if (listener == null)
            return;
        // 200 is success. 401 passes back the data and the raw body so a notice can be shown and
        // the post retried. 400 with a talk URL passes only that URL.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            listener.onPosted();
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            listener.onPostRetryNotice(this.responseData, responseBody);
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST && talkUrl != null) {
            listener.onMessage(talkUrl);
        } else {
            // Any other status carries a JSON error body holding a message.
            ErrorResponse errorResponse = new Gson().fromJson(responseBody, ErrorResponse.class);
            listener.onPostFailed(errorResponse.error.message);
        }
    }
}
