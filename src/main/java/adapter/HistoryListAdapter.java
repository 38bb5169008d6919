/*
 * Lists thread history entries, one list_item_thread_info row per ThreadInfo, bound with the
 * settings given at construction. The two find methods run a pass over the adapter's items through
 * applyFilterWithCallback with no item filter. Each hands a selected subset to the callback and
 * leaves the shown rows as they are.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.SortedListAdapter;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;

import java.util.ArrayList;

import jp.emprise.android.x2chGear.R;

/**
 * The threads read or cached, in list_item_thread_info rows.
 */
public class HistoryListAdapter extends SortedListAdapter<ThreadInfo> {
    /**
     * Final and without a setter, so rows keep these settings for the adapter's whole life.
     */
    private final ViewSettings viewSettings;

    public HistoryListAdapter(Activity activity, ViewSettings viewSettings) {
        super(activity);
        this.viewSettings = viewSettings;
    }

    /**
     * Selects the dropped threads. The callback runs on the adapter worker.
     */
    public void findFilledItems(final HistoryLoadCallback callback) {
        // Passes the inherited clearOnUpdate as the flag and null as the filter, the same null
        // BookmarkListAdapter passes when its filter is off.
        applyFilterWithCallback(clearOnUpdate, new ResultCallback<ThreadInfo>() {
            @Override
            public void accept(ArrayList<ThreadInfo> items) {
                // A fresh list is built, and the items handed over are only read.
                ArrayList<ThreadInfo> selected = new ArrayList<ThreadInfo>();
                for (ThreadInfo thread : items) {
                    if (thread.isDropped()) {
                        selected.add(thread);
                    }
                }
                callback.onItemsSelected(selected);
            }
        }, null, null);
    }

    /**
     * Selects the threads that are not bookmarked. The callback runs on the adapter worker.
     */
    public void findItemsExceptBookmarks(final HistoryLoadCallback callback) {
        applyFilterWithCallback(clearOnUpdate, new ResultCallback<ThreadInfo>() {
            @Override
            public void accept(ArrayList<ThreadInfo> items) {
                ArrayList<ThreadInfo> selected = new ArrayList<ThreadInfo>();
                for (ThreadInfo thread : items) {
                    // Keeps threads whose bookmarkFlg is false. If every thread is bookmarked, an
                    // empty list still reaches the callback.
                    if (!thread.bookmarkFlg) {
                        selected.add(thread);
                    }
                }
                callback.onItemsSelected(selected);
            }
        }, null, null);
    }

    @Override
    protected View createView(ThreadInfo item) {
        return activity.getLayoutInflater().inflate(R.layout.list_item_thread_info, null);
    }

    @Override
    protected View bindView(View view, ThreadInfo item, ViewGroup parent) {
        // false is passed for every row, and ThreadInfo.bindView gives it its meaning.
        return item.bindView(view, viewSettings, false);
    }

    public interface HistoryLoadCallback {
        void onItemsSelected(ArrayList<ThreadInfo> threads);
    }
}
