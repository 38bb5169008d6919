package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.listener.ReportListener;
import app.registry.ReportRegistry;
import app.source.ReportSource;
import app.task.ClearTask;
import app.task.DiffReportTask;
import app.task.ReportTask;
import app.task.TaskQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Report tasks on one serial queue; an unchanged payload is not reported twice. */
@RunWith(RobolectricTestRunner.class)
public class ReportTaskExample {
    @Test
    public void reportOnAQueue() throws Exception {
        List<String> got = new ArrayList<>();
        ReportListener listener = new ReportListener("view", new ReportListener.Receiver() {
            @Override public void onReport(String json, double value) { got.add("report " + json + " " + value); }
            @Override public void onChange(String json, double value) { got.add("change " + json + " " + value); }
        });
        ReportRegistry.getInstance().add(listener);
        try {
            ReportSource source = new ReportSource();
            HashSet<String> ids = new HashSet<>(Set.of("view"));
            TaskQueue queue = new TaskQueue();
            queue.enqueue(new DiffReportTask(source, ids, new JSONObject("{\"n\":1}"), 1));
            queue.enqueue(new DiffReportTask(source, ids, new JSONObject("{\"n\":1.0}"), 2));
            queue.enqueue(new ReportTask(source, ids, new JSONObject("{\"n\":2}"), 3));
            queue.enqueue(new ClearTask(source));
            long end = System.currentTimeMillis() + 10000;
            while (got.size() < 2 || source.getPayload() != null) {
                assertTrue("tasks done", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(List.of("change {\"n\":1} 1.0", "report {\"n\":2} 3.0"), got);
        } finally {
            ReportRegistry.getInstance().remove(listener);
        }
    }
}
