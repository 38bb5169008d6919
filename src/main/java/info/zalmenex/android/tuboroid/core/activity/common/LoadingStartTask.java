/*
 * Handles the start of a load, unless it was cancelled: it saves the messages, fills and hides the
 * progress, stores a callback as the activity's pending action, then applies a null thread.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class LoadingStartTask implements Runnable {
    final MessageInfoListListener listener;
    final boolean reloading;

    LoadingStartTask(MessageInfoListListener listener, boolean reloading) {
        this.listener = listener;
        this.reloading = reloading;
    }

    public void run() {
        if (listener.state.cancelled)
            return;
        MessageInfoListListener.storeThreadInfo(listener, listener.activity.threadInfo);
        // Equal progress and maximum, 10000 of 10000, shows a full bar before it is hidden.
        listener.activity.updateProgress(10000, 10000);
        listener.activity.showProgress(false);
        // The callback is only stored here and is not run by this task.
        listener.activity.pendingAction = new LoadingStartCallback(this);
        MessageInfoListActivity.applyThreadInfo(listener.activity, null, listener.refresh, false);
    }
}
