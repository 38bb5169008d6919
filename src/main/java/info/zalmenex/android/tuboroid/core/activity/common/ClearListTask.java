/*
 * Empties the listener's collected messages, resets the loaded count to zero and refreshes the
 * adapter, unless the load was cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import store.MessageStore;

class ClearListTask implements Runnable {
    final MessageInfoListListener listener;
    ClearListTask(MessageInfoListListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (listener.state.cancelled)
            return;
        listener.messages.clear();
        listener.activity.loadedCount = 0;
        // With loadedCount 0 and totalCount 700, the bar shows 0 of 1000.
        listener.activity.updateProgress(listener.activity.loadedCount, listener.activity.totalCount + 300);
        ((MessageStore) listener.activity.listAdapter).refresh();
    }
}
