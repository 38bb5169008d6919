/*
 * Rebuilds SortedListAdapter's visible list on its worker thread: it merges new items into
 * allItems, filters and sorts them, maps each item to its row, and posts the result through
 * ApplyRunnable.
 */
package app.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadRunnable<T_DATA extends ListItem> implements Runnable {
    final SortedListAdapter<T_DATA> owner;
    final List<T_DATA> items;
    final boolean clear;
    final Runnable callback;

    LoadRunnable(SortedListAdapter<T_DATA> owner, List items, boolean clear, Runnable callback) {
        this.owner = owner;
        this.items = items;
        this.clear = clear;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Null items, as passed by sortBy, applyFilter and refresh, skip merging and only rebuild
        // the visible list.
        if (items != null) {
            if (clear) {
                owner.allItems.clear();
            }

            owner.allItems.addAll(items);
        }
        ArrayList updated = new ArrayList();
        ArrayList indexes = new ArrayList();

        // onItemLoaded sees every item in allItems on each run, old and new.
        for (ListItem item : owner.allItems) {
            owner.onItemLoaded((T_DATA) item);
        }

        int keptIndex = 0;

        if (owner.filter == null) {
            updated.addAll(owner.allItems);
        } else {
            for (ListItem item : owner.allItems) {
                if (owner.filter.test((T_DATA) item)) {
                    updated.add(item);
                    // Indexes follow allItems order; sorting below renumbers the kept ones.
                    indexes.add(keptIndex++);
                } else {
                    indexes.add(-1);
                }
            }
        }

        // For example, [c, x, a] with x dropped gives [c, a] and [0, -1, 1]; sorting to [a, c]
        // makes the indexes [1, -1, 0]. indexOf matches by equals.
        if (owner.comparator != null) {
            Collections.sort(updated, owner.comparator);
            for (int i = 0; i < indexes.size(); i++) {
                if ((Integer) indexes.get(i) >= 0) {
                    indexes.set(i, updated.indexOf(owner.allItems.get(i)));
                }
            }
        }
        owner.activity.runOnUiThread(new ApplyRunnable(this, updated, indexes));
    }
}
