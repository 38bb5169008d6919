/*
 * Ends a load: it saves the collected messages under the activity's current thread, refreshes the
 * adapter and notifies the activity, unless the load was cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import store.MessageStore;

class FinishLoadTask implements Runnable {
    final MessageInfoListListener listener;

    FinishLoadTask(MessageInfoListListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (listener.state.cancelled)
            return;
        MessageInfoListListener.storeThreadInfo(listener, listener.activity.threadInfo);
        ((MessageStore) listener.activity.listAdapter).refresh();
        // The activity is told last, after the save and the refresh have both run.
        listener.activity.onLoadFinished();
    }
}
