package info.zalmenex.android.tuboroid.lib.activity.base;

import android.app.ExpandableListActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list screen that can keep the expanded groups across a reload of its data.
 */
public abstract class NSimpleExpandableListActivity extends ExpandableListActivity {

    /**
     * The expanded flag of each group. A newer save cancels an older state, whose restore is then
     * ignored.
     */
    public static class ExpandState {
        public boolean[] expanded;
        public volatile boolean cancelled;
    }

    /**
     * True between onResume and onPause.
     */
    protected boolean isActive = false;

    private ExpandState lastState;

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    protected ExpandState saveExpandState() {
        if (lastState != null)
            lastState.cancelled = true;
        ExpandableListView view = getExpandableListView();
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int count = (adapter == null) ? 0 : adapter.getGroupCount();
        ExpandState state = new ExpandState();
        state.expanded = new boolean[count];
        for (int i = 0; i < count; i++) {
            state.expanded[i] = view.isGroupExpanded(i);
        }
        lastState = state;
        return state;
    }

    protected void restoreExpandState(ExpandState state) {
        if (state == null || state.cancelled)
            return;
        ExpandableListView view = getExpandableListView();
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int count = (adapter == null) ? 0 : Math.min(adapter.getGroupCount(), state.expanded.length);
        for (int i = 0; i < count; i++) {
            if (state.expanded[i])
                view.expandGroup(i);
            else
                view.collapseGroup(i);
        }
    }
}
