/*
 * Posts a reply to a thread by building a PostConnection and putting it on the app's post queue.
 * startPost picks the session string from preferences, and postEntry wires the connection's
 * callbacks to the caller's listener and loads the write key and extend token from the shared post
 * state. A retry notice writes fresh keys back into that state through storeWriteKey, so the next
 * connection built reads them. A connection error, a successful post and a failed post each end
 * the post state before the listener hears of it.
 */
package app.thread;

import android.preference.PreferenceManager;

import app.bbs.request.BaseConnectionTask;
import app.bbs.request.PostConnection;

import app.input.FileLogger;

import app.thread.cache.AppServices;

import core.EntryPoster;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;
import info.zalmenex.android.tuboroid.core.data.common.ThreadData;

import java.util.HashMap;

public class EntryTalkPoster extends EntryPoster {
    public EntryTalkPoster(AppServices app){
        super(app);
    }

    // X-Write-Key を保存する
    static void storeWriteKey(EntryTalkPoster poster, ThreadData result) {
        if (result.cache.containsKey("X-Write-Key")) {
            poster.app.getPostState().setWriteKey(result.cache.get("X-Write-Key"));
        }
        String key = result.cache.containsKey("X-Write-Key-Extend-Token") ? result.cache.get("X-Write-Key-Extend-Token") : "";
        poster.app.getPostState().setWriteKeyExtendToken(key);
    }

    @Override
    public EntryPoster.PostHandle startPost(ThreadInfo threadInfo, ThreadData requestData, ServerConfig serverConfig, String sid, final EntryPoster.PostListener listener) {
        // With a valid server config the session is the stored "talk_login_sid" preference, or an
        // empty string if it was never saved. Otherwise null is passed on as the session.
        final String loginSessionId = (serverConfig.valid) ? PreferenceManager.getDefaultSharedPreferences(this.app.getApplication()).getString("talk_login_sid", "") : null;
        this.postEntry(threadInfo, requestData, loginSessionId, listener);
        return new EntryPoster.PostHandle();
    }

    private void postEntry(ThreadInfo threadInfo, ThreadData requestData, String talkSession, final EntryPoster.PostListener listener) {

        // The talkSession chosen in startPost goes into the constructor, while setSid below
        // separately takes the app's current talk session.
        PostConnection connection = new PostConnection(threadInfo, threadInfo.getPostUri(), threadInfo.getThreadUri(), requestData, talkSession, new HashMap<String, String>(),
                new BaseConnectionTask.Listener() {
                    @Override
                    public void onConnectionError(boolean retry) {
                        FileLogger.info("<CONNECT> postEntryTalk onConnectionError.");
                        // endPost runs before the listener, so the post state has already ended
                        // when the caller reacts. onPosted and onPostFailed keep the same order.
                        EntryTalkPoster.this.app.getPostState().endPost();
                        listener.onConnectionError(retry);
                    }

                    @Override
                    public void onPosted() {
                        FileLogger.info("<CONNECT> postEntryTalk onPosted.");
                        EntryTalkPoster.this.app.getPostState().endPost();
                        listener.onPosted();
                    }

                    @Override
                    public void onPostFailed(String message) {
                        FileLogger.info("<CONNECT> postEntryTalk onPostFailed.");
                        EntryTalkPoster.this.app.getPostState().endPost();
                        listener.onPostFailed(message);
                    }

                    @Override
                    public void onMessage(String message) {
                        listener.onMessage(message);
                    }

                    @Override
                    public void onPostRetryNotice(ThreadData result, String message, long retryTime) {
                        FileLogger.info("<CONNECT> postEntryTalk onPostRetryNotice.");
                        // A retry notice leaves the post state open and only records the keys from
                        // the response, then forwards the message and retry time unchanged.
                        EntryTalkPoster.storeWriteKey(EntryTalkPoster.this, result);
                        listener.onPostRetryNotice(result, message, retryTime);
                    }
                });

        connection.setAppKey("YOUR_APP_KEY");
        connection.setTokenKey(this.app.getApplication().getSecretKey());
        connection.setSid(this.app.getTalkSession());
        // Write key and extend token are read from the post state when the connection is
        // built, so keys stored by a later retry notice reach only a new connection.
        connection.setWriteKey(this.app.getPostState().getWriteKey());
        connection.setWriteKeyExtendToken(this.app.getPostState().getWriteKeyExtendToken());
        // The PostHandle that startPost returns is created without this connection, so it holds no
        // reference to the queued request.
        this.app.getPostQueue().enqueue(connection);
    }
}
