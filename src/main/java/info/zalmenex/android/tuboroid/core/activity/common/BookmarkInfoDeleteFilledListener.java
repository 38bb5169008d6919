/*
 * Receives the bookmarks the adapter found as filled, has the agent delete them, and reloads the
 * bookmark list on the UI thread after the deletion callback fires.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import java.util.ArrayList;

import adapter.BookmarkListAdapter;

import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;

class BookmarkInfoDeleteFilledListener implements BookmarkListAdapter.OnBookmarkDeleteListener {
    final BookmarkInfoListActivity activity;

    BookmarkInfoDeleteFilledListener(BookmarkInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemsSelected(ArrayList<BookmarkItem> items) {
        // The list from the adapter is passed on as is; the reload goes through runOnUiThread so
        // it runs on the UI thread whichever thread the agent calls back on.
        activity.getAgent().deleteBookmarks(items, new Runnable() {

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
