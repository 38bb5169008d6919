/*
 * Searches threads by text. The constructor URL-encodes the text into a search URL taken from a
 * string resource. onResponse reads the whole reply as JSON and turns each entry of its result
 * array into a Find2chResultInfo. Each callback clears the listener after notifying it, so further
 * calls are silent.
 */
package app.bbs.request;

import android.content.Context;

import http.HttpTask;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chResultInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.emprise.android.x2chGear.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLoader extends HttpTask {

	private SearchListener listener;

	public interface SearchListener {
		public void onSuccess(ArrayList<Find2chResultInfo> matchList, int match_length);

		public void onFailure();

		public void onCancel();
	}

	@Override
	protected String getEncoding() {
		return "shift-jis";
	}

	@Override
	protected void onCancelled() {
		if (listener != null)
			listener.onCancel();
		listener = null;
	}

	@Override
	protected void onFailure(boolean useCache) {
		if (listener != null)
			listener.onFailure();
		listener = null;
	}

	@Override
	protected boolean prepareRequest(HttpRequestBase request) {
		request.addHeader("Accept-Language", "ja");
		return true;
	}

	@Override
	protected void onResponse(HttpResponse response, BufferedReader buffRes) throws IOException {

		ArrayList<Find2chResultInfo> matchList = new ArrayList<>();

		try {
			StringBuilder builder = new StringBuilder();
			String line;

			// Lines are joined without separators; JSON treats line breaks between tokens as
			// whitespace, so parsing is unaffected.
			while((line = buffRes.readLine()) != null) {
				builder.append(line);
			}
			String jsonText = builder.toString();

			JSONObject jsonObj = new JSONObject(jsonText);
			JSONArray resultObjs = jsonObj.getJSONArray("result");
			for (int i = 0; i < resultObjs.length(); i++) {
				JSONObject obj = resultObjs.getJSONObject(i);
				long dat = obj.getLong("thread_number");
				String title = obj.getString("thread_title");
				// The count arrives as a string field and is parsed to an int here.
				int res = Integer.parseInt(obj.getString("comment_count"));
				String label = obj.getString("board_name");
				// The board code and thread number become the last two path segments of the thread
				// URL.
				String threadUrl = String.format("https://talk.jp/boards/%s/%s", obj.getString("board_code"), dat);
				matchList.add(new Find2chResultInfo(dat, title, label, res, threadUrl, false));
			}
		} catch (JSONException jsonException) {
			// HttpTask reports the failure to the listener.
			throw new IOException(jsonException);
		} finally {
			buffRes.close();
		}

		if (listener != null)
			listener.onSuccess(matchList, 0);
		listener = null;
	}

	public SearchLoader(Context context, String text, SearchListener listener) {
		// No URL exists until the text is encoded, so it is set right after the super call.
		super(null);
		setUrl(context.getString(R.string.find_2ch_search_url, getEncodedString(text)));
		this.listener = listener;
	}

	private String getEncodedString(String target) {
		// If UTF-8 were unsupported, the raw text would be used unchanged.
		String encodedString = target;
		try {
			encodedString = URLEncoder.encode(encodedString, "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}

		return encodedString;
	}
}
