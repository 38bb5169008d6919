/*
 * Posts a reload of the bookmark list onto the UI thread when run, whichever thread runs it.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class BookmarkInfoReloadRunnable implements Runnable {
    final BookmarkInfoListActivity activity;

    BookmarkInfoReloadRunnable(BookmarkInfoListActivity activity) {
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
