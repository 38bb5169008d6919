/*
 * Holds what payload tasks deliver: a JSON payload, a number, and the event ids that select
 * listeners.
 */
package app.task;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class PayloadTask extends CallbackTask {
    protected final HashSet eventIds;
    protected final JSONObject payload;
    protected final double value;

    public PayloadTask(TaskHost host, HashSet eventIds, JSONObject payload, double value) {
        super(host);
        // Copied, so the caller's later edits don't reach this task.
        this.eventIds = new HashSet(eventIds);
        this.payload = payload;
        this.value = value;
    }
}
