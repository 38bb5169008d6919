/*
 * Posts a reload of the bookmark list onto the UI thread, so it can be handed out as a completion
 * callback from any thread.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class BookmarkInfoRefreshRunnable implements Runnable {
    final BookmarkInfoListActivity activity;

    BookmarkInfoRefreshRunnable(BookmarkInfoListActivity activity) {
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
