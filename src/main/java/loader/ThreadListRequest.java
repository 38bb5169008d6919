/*
 * Contract for a thread list load: the listener gets batches and then one end signal, and the
 * request runs either through a task queue or directly.
 */
package loader;

import app.task.TaskQueue;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.util.List;

/**
 * A request for a board's thread list; the threads arrive in batches, then onCompleted.
 */
public interface ThreadListRequest {

    interface Listener {
        void onReceived(List<ThreadInfo> threads);

        void onCompleted();

        void onFailed();
    }

    void execute(TaskQueue queue);

    void start();
}
