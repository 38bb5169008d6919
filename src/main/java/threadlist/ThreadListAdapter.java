/*
 * Adapter that shows a board's threads. Each ThreadInfo binds its own row, using the current view
 * settings and the safe mode flag fixed at construction.
 */
package threadlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.SortedListAdapter;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;

import jp.emprise.android.x2chGear.R;

/**
 * The threads of one board, in list_item_thread_info rows.
 */
public class ThreadListAdapter extends SortedListAdapter<ThreadInfo> {
    /**
     * Not final, because setViewConfig swaps it while the list is on screen.
     */
    private ViewSettings viewSettings;
    private final boolean safeMode;

    public ThreadListAdapter(Activity activity, ViewSettings viewSettings, boolean safeMode) {
        super(activity);
        this.viewSettings = viewSettings;
        this.safeMode = safeMode;
    }

    public void setViewConfig(ViewSettings viewSettings) {
        this.viewSettings = viewSettings;
        // Notifying makes the visible rows rebind with the new settings at once.
        notifyDataSetChanged();
    }

    @Override
    protected View createView(ThreadInfo item) {
        // Inflated without a parent; bindView fills in the content.
        return activity.getLayoutInflater().inflate(R.layout.list_item_thread_info, null);
    }

    @Override
    protected View bindView(View view, ThreadInfo item, ViewGroup parent) {
        // The list shows whatever view the item returns, which may differ from the one passed in.
        return item.bindView(view, viewSettings, safeMode);
    }
}
