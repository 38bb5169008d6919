/*
 * A deferred action that passes the state task's loading flag to the activity's loading-state
 * handler.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class LoadingStateCallback implements Runnable {
    final LoadingStateTask task;

    LoadingStateCallback(LoadingStateTask task) {
        this.task = task;
    }

    public void run() {
   		MessageInfoListActivity.handleLoadingState(task.listener.activity, task.loading);
    }
}
