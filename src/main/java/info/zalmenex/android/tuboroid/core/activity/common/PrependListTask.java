/*
 * Inserts a fetched batch at the front of the listener's list and the adapter, then calls the
 * activity's afterPrepend, unless the load was cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import java.util.List;

import store.MessageStore;

class PrependListTask implements Runnable {
    final MessageInfoListListener listener;
    final List list;

    PrependListTask(MessageInfoListListener listener, List list) {
        this.listener = listener;
        this.list = list;
    }

    public void run() {
        if (listener.state.cancelled) {
            return;
        } else {
            // Index 0 keeps the batch's own order ahead of the older entries, so [3,4] before [5]
            // gives [3,4,5].
            listener.messages.addAll(0, list);
            ((MessageStore) listener.activity.listAdapter).prependMessages(list, new PrependListCallback(this, list.size()));
            MessageInfoListActivity.afterPrepend(listener.activity);
            return;
        }
    }
}
