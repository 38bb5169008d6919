/*
 * Loads a thread page with a session id, logging in first when none is known. loadPage uses the
 * given sid or the saved one to build a sid connection on the task queue. Without either, it calls
 * loadWithSid, which saves the login result and feeds it back into loadPage through retryLoad, so
 * the second pass takes the connection branch.
 */
package app.thread;

import app.bbs.request.LoginLoader;

import app.thread.cache.AppServices;

import core.ThreadLoader;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

import android.util.Log;

public class SidLoader extends ThreadLoader {

    public SidLoader(AppServices app){
        super(app);
    }

    @Override
    protected void loadPage(ThreadInfo threadInfo, String sid, LoadListener listener){

        // The offline callback and the receiver get this copy, while the login path passes the
        // caller's threadInfo on.
        final ThreadInfo info = threadInfo.copy();

        if (!this.app.isNetworkAvailable()) {
            listener.onOffline(info);
            return;
        }

        // Whether the working cache already holds entries is captured before loading and handed to
        // the receiver.
        boolean cacheExists = info.workingCacheCount > 0;

        if (sid == null) { sid = this.app.getApplication().getSavedSid(); }
        if (sid == null) {
            this.loadWithSid(threadInfo, this.app.getApplication().getServerConfig(), this.app.getTalkSession(), listener);
        }else{
            info.createSidConnection(sid, "YOUR_APP_KEY", this.app.getApplication().getSecretKey(), this.createReceiver(info, sid, cacheExists, listener)).execute(this.app.getTaskQueue());
        }
    }

    @Override
    public void loadWithSid(ThreadInfo threadInfo, ServerConfig aServerConfig, String aTalkSession,
            final LoadListener listener)
    {
        LoginLoader task = new LoginLoader(aServerConfig, aTalkSession,
                "YOUR_APP_KEY",
                this.app.getApplication().getSecretKey(), new SidCallback(this, listener, threadInfo));
        this.app.getLoginQueue().enqueue(task);
    }

    public static final int DEFAULT_FLAG = 0;

    static class SidCallback implements LoginLoader.LoginListener {
        final SidLoader loader;
        final LoadListener listener;
        final ThreadInfo threadInfo;
        SidCallback(SidLoader loader, LoadListener listener, ThreadInfo threadInfo){
            this.loader = loader;
            this.listener = listener;
            this.threadInfo = threadInfo;
        }
        @Override
        public void onFailure(){ this.listener.onError(false); }

        @Override
        public void onSessionReceived(String sid){
            // The new sid is saved before retrying, so a later loadPage called with a null sid
            // finds it through getSavedSid.
            this.loader.app.getApplication().saveSid(sid);
            Log.i("d", "\u25a0 [5chAPI] SID save");
            this.loader.retryLoad(this.threadInfo, new SidRetryRunnable(this, sid));
        }
        static class SidRetryRunnable implements Runnable {
            final SidCallback callback;
            final String sid;
            SidRetryRunnable(SidCallback aCallback, String aSid) {
                this.callback = aCallback;
                this.sid = aSid;
            }
            @Override
            public void run() {
                // The retry passes the fresh sid explicitly, so loadPage goes straight to the sid
                // connection instead of logging in again.
                this.callback.loader.loadPage(this.callback.threadInfo, sid, callback.listener);
            }
        }
    }
}
