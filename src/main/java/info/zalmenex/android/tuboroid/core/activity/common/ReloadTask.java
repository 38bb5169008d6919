/*
 * Moves a reload of the given thread id onto the UI thread through runOnUiThread, where
 * ReloadTaskPost performs it.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class ReloadTask implements Runnable {
    final MessageInfoListActivity activity;
    final long threadId;

    ReloadTask(MessageInfoListActivity activity, long threadId) {
        this.activity = activity;
        this.threadId = threadId;
    }

    public void run() {
        activity.runOnUiThread(new ReloadTaskPost(this));
    }
}
