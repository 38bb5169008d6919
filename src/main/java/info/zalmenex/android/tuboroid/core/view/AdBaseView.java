/*
 * Base layout for ad views. The constructors read adSize, set the dp width and height, then add
 * one centered FrameLayout scaled to pixels. Subclasses fill that container and can override the
 * size setters to add their own settings. Everything happens in applyAttributes, called from the
 * constructor.
 */
package info.zalmenex.android.tuboroid.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.input.FileLogger;
import res.Styleable;

import jp.emprise.android.x2chGear.R;

public abstract class AdBaseView extends RelativeLayout {

	protected final Context context;
	protected ViewGroup container;
	protected int width;
	protected int height;

	public AdBaseView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Runs before any subclass constructor body, so subclass overrides see only fields set
		// here or by themselves.
		applyAttributes(attrs, 0, 0);
	}

	public AdBaseView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyAttributes(attrs, defStyle, 0);
	}

	/**
	 * A null or unknown value logs an error and falls back to banner. The recursion ends after one
	 * step because "banner" matches.
	 */
	private void selectSize(final String size) {
		if ("banner".equals(size)) {
			setBannerSize();
		} else if ("rect".equals(size)) {
			setRectSize();
		} else {
			FileLogger.error("Illegal Argument. use default (banner)");
			selectSize("banner");
		}
	}

	protected void setRectSize() {
		width = 300;
		height = 250;
	}

	protected void setBannerSize() {
		width = 320;
		height = 50;
	}

	protected void applyAttributes(final AttributeSet attrs, final int defStyle, final int defStyleAttr) {
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AdBaseView, defStyle, defStyleAttr);

		final String size = a.getString(R.styleable.AdBaseView_adSize);
		FileLogger.debug("initialize: size=" + size);
		selectSize(size);

		a.recycle();

		// Null on the first call from the constructor.
		if (container != null) {
			removeAllViews();
		}
		// Converts dp to pixels and truncates; at density 2.0 a banner becomes 640 by 100.
		float density = getContext().getResources().getDisplayMetrics().density;
		final int realW = (int) (width * density);
		final int realH = (int) (height * density);
		container = new FrameLayout(context);

		final RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(realW, realH));
		l.addRule(CENTER_IN_PARENT, TRUE);
		container.setLayoutParams(l);

		addView(container);
	}

	@Override
	protected void onDetachedFromWindow() {
		FileLogger.debug("onDetachedFromWindow");
		super.onDetachedFromWindow();
	}
}
