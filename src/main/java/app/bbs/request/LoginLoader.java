/*
 * Logs in by POSTing a signed form of login ID, password, key and a seconds timestamp, then reads
 * the session from the first line of the reply. prepareRequest builds the body before sending, and
 * onResponse, onFailure and onCancelled report to the LoginListener. The failure paths clear the
 * listener, so later failure calls stay silent.
 */
package app.bbs.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

import crypto.WriteTokenGenerator;
import http.HttpPostTask;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

public class LoginLoader extends HttpPostTask {

    /**
     * The first reply line must start with this prefix, and the rest of that line is the session:
     * the prefix followed by abc yields abc.
     */
    private static final String SESSION_PREFIX = "SESSION-ID=Monazilla/1.00:";

    public interface LoginListener {
		public void onSessionReceived(String session);
		public void onFailure();
	}
	
	private LoginListener listener;
	private ServerConfig credentials;
	private String userAgent;
	private String key;
	private String salt;

	public LoginLoader(ServerConfig credentials, String userAgent, String key, String salt, LoginListener listener) {
		super("https://api.talk-platform.com/v1/auth/");
		this.credentials = credentials;
		this.userAgent = userAgent;
		this.key = key;
		this.salt = salt;
		this.listener = listener;
	}

	@Override
	protected String getEncoding() {
		return "MS932";
	}

	@Override
	protected void onFailure(boolean bUseCache) {
		if (listener != null)
			listener.onFailure();
		// Clearing the listener keeps any later failure or cancel call from reaching it again.
		listener = null;
	}

	@Override
	protected void onResponse(HttpResponse response, BufferedReader buffRes)
			throws IOException, InterruptedException {
		try {
			String line;
			if ((line = buffRes.readLine()) != null 
					&& line.indexOf(SESSION_PREFIX) == 0) {
				String session = line.substring(SESSION_PREFIX.length());
				// An empty remainder, or one starting with ERROR in any letter case, counts as a
				// failed login rather than a session.
				if (session.length() == 0 || session.toUpperCase(Locale.US).indexOf("ERROR") == 0) {
					onFailure(false);
					return;
				} else {
					listener.onSessionReceived(session);
				}
			} else {
				onFailure(false);
				return;
			}
		} catch (Exception e) {
			// Any exception while reading, including an IOException, becomes one failure report
			// instead of propagating.
			if (listener != null) {
				listener.onFailure();
				listener = null;
			}
		} finally {
			buffRes.close();
		}
		// Thread.interrupted also clears the flag, and the interruption is passed on to the caller
		// only after the reader is closed.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
	}

	@Override
	protected void onCancelled() {
		onFailure(false);
	}

	@Override
	protected boolean prepareRequest(HttpRequestBase httpRequest) {
		try {
			// Seconds are truncated, so 1500 ms gives 1. The same value goes into both the
			// signature input and the CT field.
			long unixtime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			String timestamp = String.valueOf(unixtime);
			String sign = WriteTokenGenerator.generate(
                    credentials.loginId + credentials.password + key + timestamp, this.salt);

			httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
			// ID and password are URL-encoded in MS932, while the key, timestamp and signature are
			// sent as they are.
			StringEntity params = new StringEntity("ID=" + URLEncoder.encode(credentials.loginId, "MS932")
                    + "&PW=" + URLEncoder.encode(credentials.password, "MS932")
                    + "&KY=" + key + "&CT=" + timestamp
                    + "&HB=" + sign, "MS932");
			((HttpPost) httpRequest).setEntity(params);
			httpRequest.setHeader("Referer", "");
			httpRequest.setHeader("X-2ch-UA", userAgent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

}
