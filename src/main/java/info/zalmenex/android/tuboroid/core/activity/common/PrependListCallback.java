/*
 * Runs after the adapter has prepended a batch: it adds the batch size to the loaded count and
 * updates the progress, and unlike the append callback it calls no follow-up hook.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class PrependListCallback implements Runnable {
    final PrependListTask task;
    final int count;

    PrependListCallback(PrependListTask task, int count) {
        this.task = task;
        this.count = count;
    }

    public void run() {
        MessageInfoListActivity activity = task.listener.activity;
        activity.loadedCount = activity.loadedCount + count;
        task.listener.activity.updateProgress(task.listener.activity.loadedCount, task.listener.activity.totalCount + 300);
    }
}
