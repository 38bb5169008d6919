/*
 * Runs on the UI thread and reloads the captured thread id, passing true as the third argument.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class RefreshTaskPost implements Runnable {
    final RefreshTask task;

    RefreshTaskPost(RefreshTask task) {
        this.task = task;
    }

    public void run() {
		MessageInfoListActivity.reloadThread(task.activity, task.threadId, true);
    }

}
