/*
 * Long-click listener that relays the press to a target view fixed at construction. The press is
 * passed on only when the view that received it is non-null and currently shown. Otherwise the
 * event is reported as not handled.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.view.View;

class LongClickForwarder implements View.OnLongClickListener {
    final View view;

    LongClickForwarder(View view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == null)
            return false;
        if (!v.isShown())
            return false;
        // The target's performLongClick result is returned, telling the framework whether the
        // event was consumed.
        return view.performLongClick();
    }
}
