/*
 * Base list adapter that serves items from one list, created empty on first use, to an Android
 * list view. Counts, lookups and views all go through getItems, and subclasses supply createView
 * and bindView. Background work goes to a single worker thread shared by every adapter.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseDataAdapter<T_DATA extends ListItem> extends BaseAdapter {
    /**
     * Static and single-threaded, so runnables from every adapter instance run one at a time in
     * submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected ArrayList<T_DATA> items;

    public void addItems(List<T_DATA> items) {
        getItems().addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        getItems().clear();
    }

    protected abstract View bindView(View view, T_DATA item, ViewGroup parent);

    protected abstract View createView(T_DATA item);

    public T_DATA getItemAt(int index) {
        // Out-of-range indexes, including negative ones, yield null instead of throwing.
        if ((getCount() <= index) || (index < 0)) {
            return null;
        }

        return getItems().get(index);
    }

    protected ArrayList<T_DATA> getItems() {
        if (this.items == null) {
            this.items = new ArrayList();
        }

        return this.items;
    }

    public void submit(Runnable runnable) {
        executor.submit(runnable);
    }

    public void setItems(ArrayList<T_DATA> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int index) {
        if ((getCount() <= index) || (index < 0)) {
            return null;
        }

        return getItems().get(index);

    }

    @Override
    public long getItemId(int index) {
        // Returns 0 for an out-of-range index or a null item.
        if ((getCount() <= index) || (index < 0)) {
            return 0L;
        }

        ListItem item = getItemAt(index);
        return item == null ? 0L : item.getId();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        if ((getCount() <= index) || (index < 0)) {
            return view;
        }

        T_DATA item = getItemAt(index);
        // A recycled view is reused as is; only a null one makes createView run, and bindView
        // always fills it.
        if (view == null) {
            view = createView(item);
        }

        return bindView(view, item, viewGroup);
    }
}
