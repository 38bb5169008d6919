/*
 * Moves a reload of the given thread id onto the UI thread through runOnUiThread, where
 * RefreshTaskPost performs it.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class RefreshTask implements Runnable {
    final MessageInfoListActivity activity;
    final long threadId;

    RefreshTask(MessageInfoListActivity activity, long threadId) {
        this.activity = activity;
        this.threadId = threadId;
    }

    @Override
	public void run() {
        activity.runOnUiThread(new RefreshTaskPost(this));
    }
}
