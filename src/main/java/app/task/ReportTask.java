/*
 * Queued task that serializes its payload in the background and, on the UI thread, passes the text
 * and value to each registered listener whose event id it holds, then advances the queue.
 */
package app.task;

import java.util.HashSet;

import org.json.JSONObject;

import app.listener.ReportListener;
import app.registry.ReportRegistry;

public class ReportTask extends PayloadTask {
    public ReportTask(CallbackTask.TaskHost host, HashSet eventIds, JSONObject payload, double value) {
        super(host, eventIds, payload, value);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return payload.toString();
    }

    @Override
    protected void finish(String result) {
        // Unlike DiffReportTask, listeners are told every time, through onReport, with no
        // comparison.
        ReportRegistry registry = ReportRegistry.getInstance();
        if (registry != null) {
            for (ReportListener listener : registry.getListeners()) {
                if (eventIds.contains(listener.getEventId())) {
                    listener.getReceiver().onReport(result, value);
                }
            }
        }

        super.finish(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        finish((String) result);
    }
}
