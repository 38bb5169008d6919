/*
 * A plain RelativeLayout with no added behaviour, usable from layout XML.
 */
package info.zalmenex.android.tuboroid.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 特に本業務はせず
 */
public class ImageViewerFooter extends RelativeLayout {
	public ImageViewerFooter(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
