/*
 * Runs once the adapter has appended a batch: it adds the batch size to the activity's loaded
 * count, updates the progress, then lets the activity react through afterAppend.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class AppendListCallback implements Runnable {
    final AppendListTask task;
    final int count;

    AppendListCallback(AppendListTask task, int count) {
        this.task = task;
        this.count = count;
    }

    public void run() {
        MessageInfoListActivity activity = task.listener.activity;
        activity.loadedCount = activity.loadedCount + count;
        // The maximum is totalCount plus 300, so with 40 loaded and totalCount 700 the bar shows
        // 40 of 1000.
        task.listener.activity.updateProgress(task.listener.activity.loadedCount, task.listener.activity.totalCount + 300);
   		MessageInfoListActivity.afterAppend(task.listener.activity, count);
    }
}
