/*
 * Queued change check: the worker step compares and saves the payload, and the UI-thread finish
 * step notifies listeners whose event id was given, then advances the queue.
 */
package app.task;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import app.json.JsonDiff;
import app.listener.ReportListener;
import app.registry.ReportRegistry;
import app.source.ReportSource;

public class DiffReportTask extends PayloadTask {
    public DiffReportTask(TaskHost host, HashSet eventIds, JSONObject payload, double value) {
        super(host, eventIds, payload, value);
    }

    // Stores and reports the payload only when it differs from the stored one.
    @Override
    protected Object doInBackground(Object[] args) {
        String diff = null;
        if (!JsonDiff.isEqual(payload, ((ReportSource) host).getPayload())) {
            ((ReportSource) host).setPayload(payload);
            // The returned JSON text signals a change; null means unchanged.
            diff = payload.toString();
        }

        return diff;
    }

    @Override
    protected void finish(String result) {
        // An empty or null result skips notifying, but the queue still advances below.
        if (!TextUtils.isEmpty(result)) {
            ReportRegistry registry = ReportRegistry.getInstance();
            if (registry != null) {
                for (ReportListener listener : registry.getListeners()) {
                    // Only listeners whose event id is in this task's set get onChange.
                    if (eventIds.contains(listener.getEventId())) {
                        listener.getReceiver().onChange(result, value);
                    }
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
