/*
 * Guards one JSON payload with the instance lock. The object is stored and returned as given, so
 * changes to its contents are not covered by the lock.
 */
package app.source;

import org.json.JSONObject;

import app.task.CallbackTask;

/**
 * Holds the last stored report payload for the report tasks, which read and write it on their
 * worker thread.
 */
public class ReportSource implements CallbackTask.TaskHost {
    private JSONObject payload;

    public synchronized JSONObject getPayload() {
        return payload;
    }

    public synchronized void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
