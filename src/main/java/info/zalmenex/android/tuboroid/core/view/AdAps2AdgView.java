/*
 * Asks APS for a bid before showing ADG. load() sends a request at the base width and height for
 * unitId. AdApsCallback then rebuilds and starts ADG on success or failure. The container swap is
 * posted to a Handler instead of run at once.
 */
package info.zalmenex.android.tuboroid.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;

import app.input.FileLogger;
import res.Styleable;

import jp.emprise.android.x2chGear.R;

public class AdAps2AdgView extends AdAdgView {

	/**
	 * Clears the container and inserts the view's current ADG, so the newest instance is the only
	 * child.
	 */
	public static void refreshContainer(final AdAps2AdgView layout) {
		if (layout.container.getChildCount() > 0) {
			layout.container.removeAllViews();
		}
		if (layout.container != null && layout.adg != null) {
			layout.container.addView(layout.adg);
		}
	}

	private DTBAdRequest adRequest;
	String unitId;
	private boolean autoRefresh;

	@Override
	public void load() {
		// The old request is stopped first, so repeated load() calls keep only one request alive.
		if (adRequest != null) {
			adRequest.stop();
		}

		// Create the ad request.
		adRequest = new DTBAdRequest();
		// Width and height are the unscaled sizes from the base, for example 320 by 50 for a
		// banner.
		adRequest.setSizes(new DTBAdSize(width, height, unitId));
		if (autoRefresh) {
			adRequest.setAutoRefresh(60);
		}

		// Pass the ad request details to APS
		adRequest.loadAd(new AdApsCallback(this));
	}

	public AdAps2AdgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdAps2AdgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void applyAttributes(final AttributeSet attrs, final int defStyle, final int defStyleAttr) {
		super.applyAttributes(attrs, defStyle, defStyleAttr);
		final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AdAps2AdgView, defStyle, defStyleAttr);
		unitId = a.getString(R.styleable.AdAps2AdgView_unitId);
		// Auto refresh is on unless the layout sets it to false.
		autoRefresh = a.getBoolean(R.styleable.AdAps2AdgView_enableAutoRefresh, true);
		FileLogger.debugFormatted("<AD> APS initialize: UnitId[%s] EnableAutoRefresh[%s]", unitId, autoRefresh);
		a.recycle();
	}

	@Override
	protected void addAdgToContainer() {
		// Handler() binds to the calling thread's looper, and the swap runs later as a message on
		// that looper.
		new Handler().post(() -> refreshContainer(this));
	}
}
