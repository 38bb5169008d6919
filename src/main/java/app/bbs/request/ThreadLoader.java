/*
 * Downloads a board's subject list and parses each line into a ThreadInfoTalk with a position,
 * thread number, title, response count and response rate. Parsed threads reach the listener in
 * batches about once a second, then in a final batch, followed by onCompleted. Failure calls
 * onFailed, cancellation calls onCompleted, and each of these callbacks clears the listener and
 * board.
 */
package app.bbs.request;

import android.util.Log;

import http.HttpTask;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.ThreadInfoTalk;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import loader.ThreadListRequest;

import org.apache.http.HttpResponse;

import util.EncodingUtil;
import util.HtmlUtil;

public class ThreadLoader extends HttpTask implements ThreadListRequest {
    
    private static final String TAG = ThreadLoader.class.getSimpleName();

    private ThreadListRequest.Listener listener;
	private BoardInfo board;
	
	@Override
	protected void onResponse(HttpResponse response, BufferedReader buffRes)
			throws IOException, InterruptedException {
		List<ThreadInfo> infos = new LinkedList<ThreadInfo>();
		try {
			// Positions start at 1 and keep counting across batches.
			int index_count = 1;
			long current_epoc = System.currentTimeMillis() / 1000;
			long show_time = System.currentTimeMillis();

			String line;
			while ((line = buffRes.readLine()) != null) {
				// Expected form is number.dat<>title (count). Lines without the marker after at
				// least one character, or without a '(' after the start, are skipped.
				int dat_marker_index = line.indexOf(".dat<>");
				if (dat_marker_index <= 0) {
					continue;
				}
				int paren_index = line.lastIndexOf("(");
				if (paren_index <= 0) {
					continue;
				}
				long dat_filename;
                try {
                    dat_filename = Long.parseLong(line.substring(0,
                            dat_marker_index));
                } catch (Exception e) {
                    Log.e(TAG,
                            String.format("dat\u30d5\u30a1\u30a4\u30eb\u540d\u304c\u58ca\u308c\u3066\u3044\u308b line=%s", line));
                    continue;
                }
                // The title runs from after the six-character marker to the last '(', so
                // parentheses inside the title are kept.
                String thread_name = HtmlUtil
                        .unescape(line.substring(dat_marker_index + 6, paren_index)
                                        .trim(), false);
                int thread_response_count;
                try {
                    // The count is read between the last '(' and the final character, which is
                    // taken to be ')'.
                    thread_response_count = Integer.parseInt(line.substring(
                            paren_index + 1, line.length() - 1));
                } catch (NumberFormatException e) {
                    Log.e(TAG,
                            String.format("\u30b9\u30ec\u30c3\u30c9\u540d\u304c\u58ca\u308c\u3066\u3044\u308b line=%s, index_count=%d, line.length=%d", line, paren_index, line.length()));
                    continue;
                }
                // Responses per ten days since the thread was created (dat name is its epoch)
                long difference = current_epoc - dat_filename;
                // For example, 50 responses over 432000 seconds give 50*864000/432000 = 100, and a
                // dat number at or after now gives 0.
                int rate = (difference > 0) ? (int) ((thread_response_count
                        * 60 * 60 * 24 * 10) / difference)
                        : 0;
                infos.add(
                        new ThreadInfoTalk(
                                this.board,
                                index_count++,
                                dat_filename,
                                thread_name,
                                thread_response_count,
                                rate));

				// Once more than a second has passed since the last delivery, the batch is flushed
				// and a fresh list is started.
				if (System.currentTimeMillis() - show_time > 1000) {
					show_time = System.currentTimeMillis();
					if (listener != null) {
						listener.onReceived(infos);
					}
					infos = new LinkedList<ThreadInfo>();
				}
			}
			if (infos.size() > 0 && listener != null) {
				listener.onReceived(infos);
			}
		} finally {
			buffRes.close();
		}
		// This check comes after the reader is closed and before onCompleted, so an interrupted
		// load never reports completion.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		if (listener != null) {
			listener.onCompleted();
		}
		listener = null;
        board = null;
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCompleted();
        }
        listener = null;
        board = null;
    }

    @Override
    protected String getEncoding() {
        return EncodingUtil.getDefaultCharset();
    }

    @Override
    protected void onFailure(boolean bUseCache) {
        if (listener != null) {
            listener.onFailed();
        }
        listener = null;
        board = null;
    }

    public ThreadLoader(BoardInfo board, ThreadListRequest.Listener listener) {
        super(board.getSubjectsUri());
        this.listener = listener;
        this.board = board;
    }

}
