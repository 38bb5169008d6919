/*
 * Describes a view registered for tracking: a ViewReference to it, its class's canonical name read
 * once at construction, a role and a label. The name is null for anonymous or local view classes,
 * as getCanonicalName returns.
 */
package app.tracking;

import android.view.View;

import tracker.ViewRole;
import viewref.ViewReference;

public class TrackedView {
    private final ViewReference view;
    private final String className;
    private final ViewRole role;
    private final String label;

    public TrackedView(View view, ViewRole role, String label) {
        this.view = new ViewReference(view);
        this.className = view.getClass().getCanonicalName();
        this.role = role;
        this.label = label;
    }

    public ViewReference getView() {
        return view;
    }

    public String getClassName() {
        return className;
    }

    public ViewRole getRole() {
        return role;
    }

    public String getLabel() {
        return label;
    }
}
