/*
 * On the UI thread, reloads the thread id captured by ReloadTask, passing true as the flag.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class ReloadTaskPost implements Runnable {
    final ReloadTask task;

    ReloadTaskPost(ReloadTask t) {
        task = t;
    }

    public void run() {
        MessageInfoListActivity.reloadThread(task.activity, task.threadId, true);
    }
}
