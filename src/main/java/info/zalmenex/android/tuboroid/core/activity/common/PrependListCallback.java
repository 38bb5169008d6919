package info.zalmenex.android.tuboroid.core.activity.common;

class PrependListCallback implements Runnable {
    final PrependListTask task;
    final int count;

    PrependListCallback(PrependListTask prependlisttask, int i) {
        task = prependlisttask;
        count = i;
    }

    /**
     * Prepended items are added to loadedCount here; unlike AppendListCallback, no after-hook is
     * called.
     */
    public void run() {
        MessageInfoListActivity audiolistactivity = task.listener.activity;
        audiolistactivity.loadedCount = audiolistactivity.loadedCount + count;
        task.listener.activity.updateProgress(task.listener.activity.loadedCount, task.listener.activity.totalCount + 300);
    }
}
