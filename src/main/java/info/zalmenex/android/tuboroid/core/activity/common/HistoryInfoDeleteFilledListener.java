/*
 * Receives the history threads found as filled, asks the agent to delete them, and reloads the
 * history list on the UI thread once the agent calls back.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import java.util.ArrayList;

import adapter.HistoryListAdapter;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

class HistoryInfoDeleteFilledListener implements HistoryListAdapter.HistoryLoadCallback {
    final HistoryInfoListActivity activity;

    HistoryInfoDeleteFilledListener(HistoryInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemsSelected(ArrayList<ThreadInfo> threads) {
        // The reload waits for the deletion callback, so removed threads are gone from the list it
        // rebuilds.
        activity.getAgent().deleteThreads(threads, new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.reloadList();
                    }
                });
            }
        });
    }
}
