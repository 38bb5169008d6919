/*
 * Posts a reload of the bookmark list onto the UI thread when run, so it can serve as a callback
 * from any thread.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class BookmarkInfoSyncRunnable implements Runnable {
    final BookmarkInfoListActivity activity;

    BookmarkInfoSyncRunnable(BookmarkInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.reloadList();
            }
        });
    }
}
