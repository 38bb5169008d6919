/*
 * Posts a reload of the bookmark list onto the UI thread when run, so it works as a completion
 * callback on any thread.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class BookmarkInfoUpdateRunnable implements Runnable {
    final BookmarkInfoListActivity activity;

    BookmarkInfoUpdateRunnable(BookmarkInfoListActivity activity) {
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
