/*
 * Posts request data to a board by queuing a BoardPostConnection on the post queue. startPost
 * chooses the session string, and postTalk wires the connection's callbacks to the caller's
 * listener and takes the write key and extend token from the shared post state. A retry notice
 * stores fresh keys back into that state for the next connection built.
 */
package app.thread;

import android.preference.PreferenceManager;

import app.bbs.request.BoardConnectionTask;
import app.bbs.request.BoardPostConnection;

import app.thread.cache.AppServices;

import core.ThreadPoster;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.common.ResponseData;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

import java.util.HashMap;

public class TalkPoster extends ThreadPoster {
    public TalkPoster(AppServices app){
        super(app);
    }

    // X-Write-Key を保存する
    static void storeWriteKey(TalkPoster poster, ResponseData result) {
        if (result.cache.containsKey("X-Write-Key")) {
            poster.app.getPostState().setWriteKey(result.cache.get("X-Write-Key"));
        }
        String key = result.cache.containsKey("X-Write-Key-Extend-Token") ? result.cache.get("X-Write-Key-Extend-Token") : "";
        poster.app.getPostState().setWriteKeyExtendToken(key);
    }

    @Override
    public ThreadPoster.PostHandle startPost(BoardInfo boardInfo, ResponseData requestData, ServerConfig serverConfig, String sid, final ThreadPoster.PostListener listener) {
        // A valid config uses the stored "talk_login_sid" preference, or an empty string if it is
        // unset. An invalid config posts with an empty session string rather than null.
        if (serverConfig.valid) {
            String talkSession = PreferenceManager.getDefaultSharedPreferences(this.app.getApplication()).getString("talk_login_sid", "");
            this.postTalk(boardInfo, requestData, talkSession, listener);
        } else {
            this.postTalk(boardInfo, requestData, "", listener);
        }
        return new ThreadPoster.PostHandle();
    }

    private void postTalk(BoardInfo boardInfo, ResponseData requestData, String talkSession, final PostListener listener) {

        // The connection is built with the board's API URL and board URL, the request data and the
        // chosen session. The empty map adds no extra entries.
        BoardPostConnection connection = new BoardPostConnection(boardInfo, boardInfo.getApiUrl(), boardInfo.getBoardUrl(), requestData, talkSession, new HashMap<String, String>(),
                new BoardConnectionTask.Listener()
                {
                    @Override
                    public void onConnectionError(boolean retry) {
                        // The post state is ended before forwarding, here and in the two outcomes
                        // that follow, so it is already over when the listener runs. onMessage
                        // leaves it untouched.
                        TalkPoster.this.app.getPostState().endPost();
                        listener.onConnectionError(retry);
                    }

                    @Override
                    public void onPosted() {
                        TalkPoster.this.app.getPostState().endPost();
                        listener.onPosted();
                    }

                    @Override
                    public void onPostFailed(String message) {
                        TalkPoster.this.app.getPostState().endPost();
                        listener.onPostFailed(message);
                    }

                    @Override
                    public void onMessage(String message) {
                        listener.onMessage(message);
                    }

                    @Override
                    public void onPostRetryNotice(ResponseData result, String message) {
                        // A retry notice keeps the post open and only records the response's keys.
                        // Unlike the reply path, it carries no retry time.
                        TalkPoster.storeWriteKey(TalkPoster.this, result);
                        listener.onPostRetryNotice(result, message);
                    }
                });

        connection.setAppKey("YOUR_APP_KEY");
        connection.setTokenKey(this.app.getApplication().getSecretKey());
        connection.setSid(this.app.getTalkSession());
        // The write key and extend token come from the post state as it is now; a connection
        // already queued keeps the values it was given.
        connection.setWriteKey(this.app.getPostState().getWriteKey());
        connection.setWriteKeyExtendToken(this.app.getPostState().getWriteKeyExtendToken());
        // The PostHandle from startPost is created without this connection, so it gives no way to
        // reach the queued request.
        this.app.getPostQueue().enqueue(connection);
    }
}
