/*
 * Takes the same steps as LoadingStartTask for a loading-state change: it saves the messages,
 * fills and hides the progress, stores a LoadingStateCallback as the pending action, then applies
 * a null thread.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class LoadingStateTask implements Runnable {
    final MessageInfoListListener listener;
    final boolean loading;

    LoadingStateTask(MessageInfoListListener listener, boolean loading) {
        this.listener = listener;
        this.loading = loading;
    }

    public void run() {
        if (listener.state.cancelled)
            return;
        MessageInfoListListener.storeThreadInfo(listener, listener.activity.threadInfo);
        listener.activity.updateProgress(10000, 10000);
        listener.activity.showProgress(false);
        listener.activity.pendingAction = new LoadingStateCallback(this);
        // Applied with a null thread and append false, not with any fetched data.
        MessageInfoListActivity.applyThreadInfo(listener.activity, null, listener.refresh, false);

    }
}
