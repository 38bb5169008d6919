/*
 * A TextView that skips redundant updates. It keeps the last background color, text and buffer
 * type and forwards a call only when a value changed. Long-click changes are forwarded only when
 * they differ from the current state.
 */
package info.zalmenex.android.tuboroid.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class MessageInfoTextView extends TextView {

	private int backgroundColor = Color.WHITE;
	private CharSequence text = null;
	private BufferType bufferType = null;

	public MessageInfoTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageInfoTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackgroundColor(final int c) {
		// The color is stored even when unchanged; it starts as WHITE.
		if (backgroundColor != c) {
			super.setBackgroundColor(c);
		}
		backgroundColor = c;
	}

	@Override
	public void setLongClickable(final boolean longClickable) {
		if (isLongClickable() == longClickable)
			return;
		super.setLongClickable(longClickable);
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		// Compares by reference, so an equal but separate CharSequence object is still forwarded.
		if (this.text == text && this.bufferType == type)
			return;
		this.text = text;
		this.bufferType = type;
		super.setText(text, type);
	}
}
