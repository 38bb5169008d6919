/*
 * AsyncTask base for work run through a queue: each task, when it finishes, tells its owning
 * queue, which then starts the next task.
 */
package app.task;

import android.os.AsyncTask;

public abstract class CallbackTask extends AsyncTask {
    private QueueListener owner;
    protected final TaskHost host;

    public interface TaskHost {
    }

    public interface QueueListener {
    }

    public CallbackTask(TaskHost host) {
        this.host = host;
    }

    public void setOwner(QueueListener queue) {
        this.owner = queue;
    }

    /**
     * The owner must be a TaskQueue; with none set, finishing does nothing.
     */
    protected void finish(String result) {
        if (owner != null) {
            ((TaskQueue) owner).onTaskFinished(this);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        finish((String) result);
    }
}
