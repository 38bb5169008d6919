package app.tracking;

import android.view.View;

import tracker.ViewRole;
import viewref.ViewReference;

public class TrackedView {
    private final ViewReference view;
    private final String className;
    private final ViewRole tracker;
    private final String label;

    /**
     * view must be non-null; the class name is read once here, and getCanonicalName gives null for
     * anonymous and local classes
     */
    public TrackedView(View view, ViewRole tracker, String label) {
        this.view = new ViewReference(view);
        this.className = view.getClass().getCanonicalName();
        this.tracker = tracker;
        this.label = label;
    }

    public ViewReference getView() {
        return view;
    }

    public String getClassName() {
        return className;
    }

    public ViewRole getTracker() {
        return tracker;
    }

    public String getLabel() {
        return label;
    }
}
