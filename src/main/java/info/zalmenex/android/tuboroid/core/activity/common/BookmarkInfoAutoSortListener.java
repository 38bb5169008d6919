/*
 * Receives the bookmark items in their sorted order, has the agent save that order, and reloads
 * the bookmark list on the UI thread once saving completes.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import java.util.ArrayList;

import adapter.BookmarkListAdapter;

import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;

class BookmarkInfoAutoSortListener implements BookmarkListAdapter.OnBookmarkSortListener {
    final BookmarkInfoListActivity activity;

    BookmarkInfoAutoSortListener(BookmarkInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemsSelected(ArrayList<BookmarkItem> items) {
        // The list is reloaded only from the save callback, so the reload always follows the save.
        activity.getAgent().saveBookmarkOrder(items, new Runnable() {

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
