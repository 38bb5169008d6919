/*
 * Sends one post to a board thread as a URL-encoded form POST and routes the server's reply to a
 * listener. The setters and setSid must run before execute, because prepareRequest reads tokenKey,
 * appKey, userAgent, writeKey, writeKeyExtendToken and sid when it builds the body, signs it into
 * X-Write-Token and sets headers. execute then runs the request and hands the response to
 * readResponse. onResponse stores any new write key or extend token in threadData.cache and picks
 * one listener callback by HTTP status.
 */
package app.bbs.request;

import com.google.gson.Gson;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadData;

import java.io.BufferedReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import app.input.FileLogger;
import crypto.WriteTokenGenerator;
import util.StringUtil;

public class PostConnection extends BaseConnectionTask {
    private String tokenKey;
    private String appKey;
    private String userAgent;
    private String writeKey;
    private String writeKeyExtendToken;
    private boolean named;
    /**
     * Finds the first match in the reply body, which 400 replies use to pass a talk link to the
     * listener.
     */
    private Pattern talkUrlPattern = Pattern.compile("https://talk.jp/a/[0-9]{6}");

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setWriteKey(String writeKey) {
        this.writeKey = writeKey;
    }

    public void setWriteKeyExtendToken(String writeKeyExtendToken) {
        this.writeKeyExtendToken = writeKeyExtendToken;
    }

    public PostConnection(ThreadInfo info, String requestURL, String referer, ThreadData threadData, String talkSid, HashMap<String, String> stdHeaders, Listener listener) {
        super(info, requestURL, referer, threadData, stdHeaders, listener);
        // named is copied once here, so later changes to threadData.named do not alter this
        // request's anonymous flag.
        this.named = threadData.named;
        // Any value that StringUtil.isNotEmpty rejects is stored as "", so the hash string never carries a null
        // talkSid.
        this.talkSid = StringUtil.isNotEmpty(talkSid) ? talkSid : "";
    }

    @Override
    protected String getEncoding() {
        // The body and percent-encoding always use UTF-8.
        return "UTF-8";
    }

    @Override
    protected boolean execute(String requestURL) {
        try {
            // Interruption is checked before building the request and again after the response
            // arrives, so a cancelled task stops without posting or without reading the body.
            if (Thread.interrupted())
                throw new InterruptedException();

            // HTTPリクエストオブジェクトの作成
            HttpRequestBase httpRequest = this.createRequest(requestURL);
            prepareRequest(httpRequest);
            HttpResponse httpResponse = this.executeRequest(httpRequest);

            if (Thread.interrupted())
                throw new InterruptedException();

            // The status, headers and body stream all come from this one response; unchecked
            // errors from it reach sneakyThrow below.
            readResponse(httpResponse, httpResponse.getEntity().getContent());

            return true;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * sid goes into both the form body and the signed hash string, so it must be set before
     * execute.
     */
    private String sid;
    private String talkSid;

    @Override
    protected boolean prepareRequest(HttpRequestBase request) {
        StringBuilder query = new StringBuilder();
        String writeToken = "";
        try {
            // Integer division gives whole seconds, e.g. 1234567 ms becomes "1234".
            String unixtime = String.valueOf(System.currentTimeMillis() / 1000);
            // HashMap iteration order decides the order of fields in the body, so that order is
            // not the insertion order below; the signature does not depend on it because hashSt
            // names its fields explicitly.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("bbs", threadInfo.serverDef.boardId);
            params.put("key", String.valueOf(threadInfo.threadId));
            params.put("FROM", threadData.name);
            params.put("mail", threadData.mail);
            params.put("MESSAGE", threadData.message);
            params.put("subject", "");
            params.put("time", unixtime);
            params.put("sid", sid);
            params.put("appkey", appKey);
            // "anonymous" is sent as "true" only when named is false.
            params.put("anonymous", named ? "false" : "true");

            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append("&");
                }

                query.append(param.getKey());
                query.append("=");
                String v = param.getValue();
                try {
                    // Each value is percent-encoded as UTF-8, e.g. a space becomes "+" and "&"
                    // becomes "%26", so message text cannot break the field separators.
                    v = URLEncoder.encode(v, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                query.append(v);
            }

            // Fields are joined with "<>" in a fixed order; with bbs "news", key "123", empty
            // subject, message "hi", time "100", sid "s" and empty talkSid the string is
            // "news<>123<><>hi<>100<>s<>".
            String hashSt = String.format("%s<>%s<>%s<>%s<>%s<>%s<>%s", params.get("bbs"), params.get("key"),
                    params.get("subject"), params.get("MESSAGE"), params.get("time"), sid, talkSid);
            try {
                // If generation throws, the error is only logged and X-Write-Token is sent with
                // the empty string set above.
                writeToken = WriteTokenGenerator.generate(hashSt, tokenKey);
            } catch (Exception e) {
                FileLogger.error("<CONNECT> Error on creating writeToken " + e.toString());
            }

            ((HttpPost) request).setEntity(new StringEntity(query.toString(), "UTF-8"));
            if (StringUtil.isNotEmpty(this.talkSid)) {
                request.setHeader("X-Talk-Sid", talkSid);
            }
            request.setHeader("Referer", this.referer);
            request.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            request.setHeader("User-Agent", userAgent);
            request.setHeader("X-Write-Key", writeKey);
            request.setHeader("X-Write-Token", writeToken);
            // isNotBlank also skips a token made only of whitespace, unlike the isNotEmpty check
            // used for X-Talk-Sid.
            if (StringUtil.isNotBlank(writeKeyExtendToken)) {
                request.setHeader("X-Write-Key-Extend-Token", writeKeyExtendToken);
            }

            // Masking a copy leaves params untouched; the body was already encoded from the real
            // values.
            HashMap<String, String> loggedParams = new HashMap<String, String>(params);
            loggedParams.put("sid", "***");
            loggedParams.put("appkey", "***");
            FileLogger.info("<CONNECT> Request param:\n " + formatParams(loggedParams));
            FileLogger.info("<CONNECT> Request Header:\n " + formatHeaders(maskSecretHeaders(request.getAllHeaders())));

            return true;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Reached only when StringEntity rejects the encoding; the request still counts as
        // prepared.
        return true;
    }

    /**
     * Gson maps a JSON error body of the form {"error":{"message":"..."}} onto these two classes.
     */
    class ErrorResponse implements Serializable {
        class ErrorDetail implements Serializable {
            @com.google.gson.annotations.SerializedName("message")
            public String message;
        }

        @com.google.gson.annotations.SerializedName("error")
        public ErrorDetail error;
    }

    @Override
    protected void onResponse(HttpResponse response, BufferedReader reader) {
        String line;

        FileLogger.info("<CONNECT> Response Header:\n " + formatHeaders(maskSecretHeaders(response.getAllHeaders())));

        // Only non-empty header values replace what the cache holds, so a reply without these
        // headers keeps the earlier key.
        Header headerWriteKey = response.getFirstHeader("x-write-key");
        if (headerWriteKey != null && StringUtil.isNotEmpty(headerWriteKey.getValue())) {
            // The key from the response is kept in threadData.cache for the next post.
            this.threadData.cache.put("X-Write-Key", headerWriteKey.getValue());
        }
        Header headerWriteKeyExtendToken = response.getFirstHeader("x-write-key-extend-token");
        if (headerWriteKeyExtendToken != null && StringUtil.isNotEmpty(headerWriteKeyExtendToken.getValue())) {
            // The extend token is kept in threadData.cache the same way as the write key.
            this.threadData.cache.put("X-Write-Key-Extend-Token", headerWriteKeyExtendToken.getValue());
        }

        int httpResCode = response.getStatusLine().getStatusCode();
        StringBuilder resSb = new StringBuilder();
        try {
            // readLine strips line breaks, so the body is rejoined without them before pattern
            // matching and JSON parsing.
            while ((line = reader.readLine()) != null)
                resSb.append(line);
            String responseBody = resSb.toString();

            Matcher matcher = talkUrlPattern.matcher(responseBody);
            String talkUrl = null;
            if (matcher.find())
                talkUrl = matcher.group();
            // 200 reports success, 401 asks for a retry, 400 with a talk link passes the link on,
            // and every other status goes to the JSON error path.
            if (httpResCode == HttpURLConnection.HTTP_OK) {
                if (listener != null)
                    listener.onPosted();
            } else if (httpResCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (listener != null) {
                    // authRequired is set only when a listener exists, and the same threadData is
                    // passed back with a 3000 ms delay value.
                    this.threadData.authRequired = true;
                    listener.onPostRetryNotice(this.threadData, responseBody, 3000L);
                }
            } else if (httpResCode == HttpURLConnection.HTTP_BAD_REQUEST && talkUrl != null) {
                if (listener != null) {
                    listener.onMessage(talkUrl);
                }
            } else {
                if (listener != null) {
                    Gson gson = new Gson();
                    // Any status other than 200, 401 or a 400 carrying a talk link lands here,
                    // including a 400 with no link.
                    ErrorResponse errorResponse = gson.fromJson(responseBody, ErrorResponse.class);
                    listener.onPostFailed(errorResponse.error.message);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    // Session ids and write keys are replaced before headers are logged
    private static Header[] maskSecretHeaders(Header[] headers) {
        Header[] masked = new Header[headers.length];
        for (int index = 0; index < headers.length; index++) {
            String name = headers[index].getName();
            // Names are compared case-insensitively, and Locale.ROOT keeps lowercasing the same
            // under every device locale.
            boolean secret = name.equalsIgnoreCase("X-Talk-Sid") || name.toLowerCase(Locale.ROOT).startsWith("x-write-");
            // Only the copy gets "***"; the request's own headers keep their real values.
            masked[index] = secret ? new BasicHeader(name, "***") : headers[index];
        }
        return masked;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
