/*
 * Keeps one process-wide list of ReportListeners, with every access behind the instance lock. The
 * same listener added twice is held twice, and remove drops one entry, matched by equals.
 */
package app.registry;

import java.util.ArrayList;
import java.util.Collection;

import app.listener.ReportListener;

/**
 * The app-wide list of report listeners.
 */
public class ReportRegistry {
    private static final ReportRegistry instance = new ReportRegistry();
    private final ArrayList<ReportListener> listeners = new ArrayList<ReportListener>();

    public static ReportRegistry getInstance() {
        return instance;
    }

    private ReportRegistry() {
    }

    public synchronized void add(ReportListener listener) {
        listeners.add(listener);
    }

    public synchronized void remove(ReportListener listener) {
        listeners.remove(listener);
    }

    /**
     * A copy, so listeners may be added or removed while the caller iterates.
     */
    public synchronized Collection<ReportListener> getListeners() {
        return new ArrayList<ReportListener>(listeners);
    }
}
