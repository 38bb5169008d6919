/*
 * Applies a fetched or loaded thread on the activity's task queue. It saves the messages collected
 * so far for that thread, applies the thread to the activity in append or replace mode, then
 * restores the saved position.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

class FetchResultTask implements Runnable {
    final MessageInfoListListener listener;
    final ThreadInfo threadInfo;
    final boolean append;

    FetchResultTask(MessageInfoListListener listener, ThreadInfo threadInfo, boolean append) {
        this.listener = listener;
        this.threadInfo = threadInfo;
        this.append = append;
    }

    public void run() {
        // Results arriving after cancellation are ignored
        if (listener.state.cancelled)
            return;
        // Saving first ties the messages gathered so far to this thread; a null thread saves
        // nothing.
        MessageInfoListListener.storeThreadInfo(listener, threadInfo);
        listener.activity.reloadDelay = 1000;
        MessageInfoListActivity.applyThreadInfo(listener.activity, threadInfo, listener.refresh, append);
        // This runs after applyThreadInfo, so the restore sees the thread that was just applied.
        MessageInfoListActivity.restorePosition(listener.activity, listener.activity.savedPosition);
    }

}
