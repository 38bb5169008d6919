package info.zalmenex.android.tuboroid.core.activity.common;

import java.util.ArrayList;

import adapter.HistoryListAdapter;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

/**
 * Passes the selected history threads to the data manager for deletion and reloads the list once
 * the deletion reports completion.
 */
class HistoryLoadListener implements HistoryListAdapter.HistoryLoadCallback {
    final HistoryInfoListActivity activity;

    HistoryLoadListener(HistoryInfoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemsSelected(ArrayList<ThreadInfo> threads) {
        activity.getAgent().deleteThreads(threads, new Runnable() {
            public void run() {
                // The reload goes through runOnUiThread so the list is touched on the UI thread,
                // whatever thread runs the completion callback.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.reloadList();
                    }
                });
            }
        });
    }
}
