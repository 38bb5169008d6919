/*
 * Keeps one CallbackTask running at a time: enqueue starts a task at once when idle, and each
 * finished task calls onTaskFinished, which starts the next pending one.
 */
package app.task;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs queued tasks one after another on a single worker thread.
public class TaskQueue implements CallbackTask.QueueListener {
    private final ThreadPoolExecutor executor;
    private final ArrayDeque pending = new ArrayDeque();
    private CallbackTask running = null;

    /**
     * Runs on the UI thread via finish; an empty queue leaves running null, so the next enqueue
     * starts directly.
     */
    public void onTaskFinished(CallbackTask task) {
        running = null;
        running = (CallbackTask) pending.poll();

        if (running != null) {
            running.executeOnExecutor(executor);
        }
    }

    public void enqueue(CallbackTask task) {
        task.setOwner(this);
        pending.add(task);

        if (running == null) {
            running = (CallbackTask) pending.poll();
            if (running != null) {
                running.executeOnExecutor(executor);
            }
        }
    }

    public TaskQueue() {
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);
    }
}
