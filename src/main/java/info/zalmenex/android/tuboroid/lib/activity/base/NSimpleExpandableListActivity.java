/*
 * Base for the app's expandable list screens. Each lifecycle, touch and result hook passes through
 * a shared ActivityCommon helper before, or instead of, the platform behaviour. A subclass calls
 * saveExpandState before its adapter data changes and restoreExpandState with the returned state
 * afterwards, which reapplies the expanded flags group by group. Each save marks the previous
 * state as cancelled, so only the most recent state can be restored.
 */
package info.zalmenex.android.tuboroid.lib.activity.base;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import info.zalmenex.android.tuboroid.core.activity.base.ActivityCommon;

/**
 * An expandable list screen that can keep the expanded groups across a reload of its data. It
 * shares the flick navigation of the app's other screens.
 */
public abstract class NSimpleExpandableListActivity extends ExpandableListActivity {

    /**
     * The expanded flag of each group. A newer save cancels an older state, whose restore is then
     * ignored.
     */
    public static class ExpandState {
        /**
         * Indexed by group position at the time of the save; its length is the group count then.
         */
        public boolean[] expanded;
        /**
         * Volatile, so a flag set on one thread is seen by a restore running on another.
         */
        public volatile boolean cancelled;
    }

    /**
     * True between onResume and onPause.
     */
    protected boolean isActive = false;

    /**
     * The state returned by the latest saveExpandState, the only one not yet cancelled.
     */
    private ExpandState lastState;

    private final ActivityCommon common = new ActivityCommon(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is told only after the platform setup has run.
        common.afterCreate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every touch but does not consume it; the return value always comes from
        // the platform dispatch.
        common.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The helper may rewrite the request code for this intent, and onActivityResult hands
        // results to the helper first.
        super.startActivityForResult(intent, common.requestCodeFor(intent, requestCode), options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the helper claims never reaches the platform handler.
        if (!common.onActivityResult(requestCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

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
        // A missing adapter counts as zero groups, giving an empty state that restores nothing.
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
        // Bounded by both counts, so only positions present before and after the reload are
        // touched; e.g. 5 saved flags and 3 groups now restores groups 0 to 2.
        int count = (adapter == null) ? 0 : Math.min(adapter.getGroupCount(), state.expanded.length);
        for (int i = 0; i < count; i++) {
            // Collapsing as well as expanding makes the list match the saved flags exactly, rather
            // than only adding expansions.
            if (state.expanded[i])
                view.expandGroup(i);
            else
                view.collapseGroup(i);
        }
    }
}
