package info.zalmenex.android.tuboroid.core.activity.common;

import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

class MessagePostToggleListener implements View.OnClickListener {
    final ToggleButton entryToggle;
    final EditText bodyView;
    final Typeface monospace;
    final Typeface anyLayout;
    final InputMethodManager imManager;

    MessagePostToggleListener(MessageInfoPostActivity activity, ToggleButton entryToggle,
            EditText bodyView, Typeface monospace, Typeface anyLayout, InputMethodManager imManager) {
        super();
        this.entryToggle = entryToggle;
        this.bodyView = bodyView;
        this.monospace = monospace;
        this.anyLayout = anyLayout;
        this.imManager = imManager;
    }

    @Override
    public void onClick(View view) {
    // Checked gives a monospace font with horizontal scrolling, so long lines are not wrapped.
    // Unchecked restores the other typeface and wrapping.
    if (entryToggle.isChecked()) {
        bodyView.setTypeface(monospace);
        bodyView.setHorizontallyScrolling(true);
    } else {
        bodyView.setTypeface(anyLayout);
        bodyView.setHorizontallyScrolling(false);
    }

    // The soft keyboard is hidden after every toggle, in either state.
    imManager.hideSoftInputFromWindow(bodyView.getWindowToken(), 0);
    }

}
