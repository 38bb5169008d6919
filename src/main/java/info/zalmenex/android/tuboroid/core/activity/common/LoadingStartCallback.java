/*
 * A deferred action that passes the start task's reloading flag to the activity's loading-start
 * handler.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class LoadingStartCallback implements Runnable {
    final LoadingStartTask task;
    
    LoadingStartCallback(LoadingStartTask task) {
        this.task = task;
    }

    public void run() {
        MessageInfoListActivity.handleLoadingStart(task.listener.activity, task.reloading);
    }
}
