/*
 * Installs a LoadRunnable's freshly built visible list and row map into the owning
 * SortedListAdapter on the UI thread, redraws, then runs the optional callback.
 */
package app.adapter;

import java.util.ArrayList;

// Publishes the prepared list on the UI thread.
class ApplyRunnable implements Runnable {
    final LoadRunnable loader;
    final ArrayList items;
    final ArrayList indexes;

    ApplyRunnable(LoadRunnable loader, ArrayList items, ArrayList indexes) {
        this.loader = loader;
        this.items = items;
        this.indexes = indexes;
    }

    @Override
    public void run() {
        loader.owner.items = items;
        // The row map is dropped whenever no filter is set at the time this runs.
        loader.owner.filteredIndexes = loader.owner.filter == null ? null : indexes;

        loader.owner.notifyDataSetChanged();

        if (loader.callback != null) {
            loader.callback.run();
        }
    }
}
