/*
 * Keeps every loaded item in allItems and shows a filtered, sorted copy. Public calls record the
 * filter or comparator and submit a LoadRunnable to the shared worker thread, which rebuilds the
 * copy and hands it back on the UI thread, so each change appears only after earlier submissions
 * finish.
 */
package app.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class SortedListAdapter<T_DATA extends ListItem> extends BaseDataAdapter<T_DATA> {
    /**
     * The full, unfiltered list; the shown methods change it only through runnables on the worker
     * thread.
     */
    protected ArrayList<T_DATA> allItems;

    @Override
    public void clear() {
        // allItems is emptied on the worker thread, after any pending loads, while the shown list
        // is emptied at once.
        submit(new Runnable() {
            @Override
            public void run() {
                SortedListAdapter.this.allItems.clear();
            }
        });
        getItems().clear();
    }

    @Override
    public void setItems(ArrayList<T_DATA> items) {
        // Unlike the base class, the list is merged into allItems in the background and is not
        // shown directly.
        submit(new LoadRunnable(this, items, true, null));
    }

    public void appendItems(List<T_DATA> items, Runnable action) {
        submit(new LoadRunnable(this, items, false, action));
    }

    public void sortBy(Comparator<T_DATA> comparator, Runnable action) {
        // The field is set on the calling thread and read later by the worker.
        this.comparator = comparator;
        updateItems(null, false, action);
    }

    public void replaceItems(List<T_DATA> items, Runnable action) {
        submit(new LoadRunnable(this, items, true, action));
    }

    public void applyFilter(ItemFilter<T_DATA> filter, Runnable action) {
        this.filter = filter;
        updateItems(null, false, action);
    }

    public void applyFilterWithFlag(boolean clearOnUpdate, ItemFilter<T_DATA> filter, Runnable action) {
        this.clearOnUpdate = clearOnUpdate;
        this.filter = filter;
        updateItems(null, false, action);
    }

    public void applyFilterWithCallback(boolean clearOnUpdate, ResultCallback<T_DATA> callback, ItemFilter<T_DATA> filter, Runnable action) {
        this.clearOnUpdate = clearOnUpdate;
        this.filter = filter;
        // The callback sees allItems on the worker thread, before the refresh it queues.
        submit(new RefreshRunnable(this, callback, action));
    }

    protected boolean clearOnUpdate;
    protected Activity activity;
    /**
     * Null while no filter is set.
     */
    ArrayList<Integer> filteredIndexes;
    ItemFilter<T_DATA> filter;
    Comparator<T_DATA> comparator;

    public SortedListAdapter(Activity activity) {
        this.activity = activity;
        this.allItems = new ArrayList();
        this.filteredIndexes = null;

        this.filter = null;
        this.comparator = null;
    }

    private void updateItems(List<T_DATA> items, boolean clearBeforeAdd, Runnable action) {
        submit(new LoadRunnable(this, null, clearBeforeAdd, action));
    }

    public void refresh(Runnable action) {
        updateItems(null, false, action);
    }

    protected void onItemLoaded(T_DATA item) {
    }

    public interface ItemFilter<T_DATA> {
        boolean test(T_DATA item);
    }

    public interface ResultCallback<T_DATA> {
        void accept(ArrayList<T_DATA> items);
    }

    // Maps a position in the filtered list back to its index; -1 when out of range.
    public int getOriginalPosition(int position) {
        // Without a filter, rows and indexes coincide; with [0, -1, 1], row 1 maps back to index
        // 2.
        if (this.filteredIndexes == null) {
            return position;
        }

        // filteredIndexes has one entry per item of allItems: its row among the sorted kept items,
        // or -1 if dropped. For example, kept, dropped, kept in that order gives [0, -1, 1].
        return position < 0 ? -1 : this.filteredIndexes.indexOf(position);
    }
}
