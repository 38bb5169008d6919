/*
 * Runs on the adapter's worker thread: it hands the full allItems list to the callback there, then
 * queues a refresh that rebuilds the visible list.
 */
package app.adapter;

class RefreshRunnable implements Runnable {
    final SortedListAdapter owner;
    final SortedListAdapter.ResultCallback callback;
    final Runnable action;

    RefreshRunnable(SortedListAdapter owner, SortedListAdapter.ResultCallback callback, Runnable action) {
        this.owner = owner;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void run() {
        callback.accept(owner.allItems);
        owner.refresh(action);
    }
}
