/*
 * Declares thread loading and gives subclasses one shared receiver. load starts without a session
 * id, while loadWithSid starts with one. The receiver from createReceiver turns fetched dat lines
 * into numbered messages, sets the title and online count on the ThreadInfo, and reports to the
 * LoadListener. Both session expiry and failure end in onError, which is told whether a cache
 * exists.
 */
package core;

import app.bbs.request.SidConnection;
import app.thread.cache.AppServices;

import crypto.WriteTokenGenerator;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import util.HtmlUtil;

/**
 * Reads a whole thread and reports it to a LoadListener.
 */
public abstract class ThreadLoader {

    public interface LoadListener {
        void onOffline(ThreadInfo info);

        void onError(boolean useCache);

        void onLoaded(ThreadInfo info, List<MessageInfo> messages);
    }

    protected final AppServices app;

    public ThreadLoader(AppServices app) {
        this.app = app;
    }

    public void load(ThreadInfo info, LoadListener listener) {
        // A plain load passes a null session id to loadPage.
        loadPage(info, null, listener);
    }

    protected abstract void loadPage(ThreadInfo info, String sid, LoadListener listener);

    public abstract void loadWithSid(ThreadInfo info, ServerConfig config, String talkSession, LoadListener listener);

    /**
     * Runs the retry on the main thread, where the task queues are fed.
     */
    protected void retryLoad(ThreadInfo info, Runnable retry) {
        app.getMainHandler().post(retry);
    }

    protected SidConnection.Receiver createReceiver(final ThreadInfo info, final String sid,
            final boolean cacheExists, final LoadListener listener) {
        return new SidConnection.Receiver() {
            @Override
            public void onReceived(List<String> datLines) {
                List<MessageInfo> messages = new ArrayList<MessageInfo>();
                for (String line : datLines) {
                    // A dat line has at least name, mail, header and body.
                    ArrayList<String> columns = WriteTokenGenerator.split("<>", line);
                    // A line with fewer than four columns is skipped and takes no number, so
                    // numbering counts only the kept lines.
                    if (columns.size() < 4) {
                        continue;
                    }
                    // The title is the 5th column of the first message.
                    if (messages.isEmpty() && columns.size() > 4 && !columns.get(4).isEmpty()) {
                        info.threadName = HtmlUtil.unescape(columns.get(4), false);
                    }
                    // Example: if the second of three lines is skipped, the other two are numbered
                    // 1 and 2.
                    messages.add(MessageInfo.fromDatLine(messages.size() + 1, line));
                }
                // onlineCount is the number of kept messages, and it is set before the listener
                // runs so the listener sees the new count.
                info.onlineCount = messages.size();
                listener.onLoaded(info, messages);
            }

            @Override
            public void onSessionExpired() {
                // The stale session is forgotten, so the next load logs in again.
                if (sid != null && sid.equals(app.getApplication().getSavedSid())) {
                    app.getApplication().saveSid(null);
                }
                listener.onError(cacheExists);
            }

            @Override
            public void onFailed() {
                listener.onError(cacheExists);
            }
        };
    }
}
