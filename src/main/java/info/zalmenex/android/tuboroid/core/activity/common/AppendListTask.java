/*
 * Adds a fetched batch to the end of the listener's message list and to the adapter, and does
 * nothing if the load was cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import java.util.List;

import store.MessageStore;

class AppendListTask implements Runnable {
    final MessageInfoListListener listener;
    final List list;

    AppendListTask(MessageInfoListListener listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    public void run() {
        if (listener.state.cancelled) {
            return;
        } else {
            // The listener's copy is what storeThreadInfo saves, so it has to stay in step with
            // the adapter.
            listener.messages.addAll(list);
            // The size is taken here so the callback can add it to the loaded count once the
            // adapter is done.
            int count = list.size();
            ((MessageStore) listener.activity.listAdapter).appendMessages(list, new AppendListCallback(this, count));
            return;
        }
    }
}
