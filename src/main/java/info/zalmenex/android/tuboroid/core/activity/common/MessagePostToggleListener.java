/*
 * Switches the post body editor between two display modes when the toggle is tapped, then hides
 * the soft keyboard.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

class MessagePostToggleListener implements View.OnClickListener {
    final ToggleButton entryToggle;
    final EditText bodyView;
    /**
     * Typeface applied while the toggle is checked.
     */
    final Typeface aaTypeface;
    /**
     * Typeface restored when the toggle is unchecked.
     */
    final Typeface defaultTypeface;
    /**
     * Used only to hide the soft keyboard after each switch.
     */
    final InputMethodManager imManager;

    MessagePostToggleListener(MessageInfoPostActivity activity, ToggleButton entryToggle,
            EditText bodyView, Typeface aaTypeface, Typeface defaultTypeface, InputMethodManager imManager) {
        super();
        this.entryToggle = entryToggle;
        this.bodyView = bodyView;
        this.aaTypeface = aaTypeface;
        this.defaultTypeface = defaultTypeface;
        this.imManager = imManager;
    }

    @Override
    public void onClick(View view) {
    // Checked gives the AA typeface of the view settings with horizontal scrolling, so long lines
    // are not wrapped. Unchecked restores the body's default typeface and wrapping.
    if (entryToggle.isChecked()) {
        bodyView.setTypeface(aaTypeface);
        bodyView.setHorizontallyScrolling(true);
    } else {
        bodyView.setTypeface(defaultTypeface);
        bodyView.setHorizontallyScrolling(false);
    }

    // The keyboard is hidden through the body view's window token with no flags, on every tap and
    // in both states.
    imManager.hideSoftInputFromWindow(bodyView.getWindowToken(), 0);
    }

}
