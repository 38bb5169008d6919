/*
 * Shows an ADG ad inside the centered container that the base view builds. Base size selection
 * runs the overridden size setters, which also pick the matching ADG frame size, and
 * applyAttributes reads the location id. load() builds a fresh ADG, puts it in the container and
 * starts it. The listener restarts ADG after a failed load unless the error is a limit, no ad, or
 * no connection. setContentUrl takes effect only on the next initAdg.
 */
package info.zalmenex.android.tuboroid.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import app.input.FileLogger;
import res.Styleable;

import jp.emprise.android.x2chGear.R;

public class AdAdgView extends AdBaseView {

	class AdAdgListener extends ADGListener {
		public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
			FileLogger.error("<AD> AdListener onFailedToReceiveAd " + errorCode.toString());

			// These three error codes leave ADG stopped until load() is called again; any other
			// code starts the same instance again.
			switch (errorCode) {
			case EXCEED_LIMIT:
				// 表示回数制限
				break;
			case NO_AD:
				// 広告が無い場合は再リクエストしない
				break;
			case NEED_CONNECTION:
				// 接続してないなら接続してないだけ
				break;
			default:
				// それ以外はADGのSTART処理をする
				if (adg != null) {
					adg.start();
				}
			}

		}

		public void onOpenUrl() {
		}

		public void onReceiveAd() {
			FileLogger.info("<AD> AdListener onReceiveAd " + locationId);

		}
	}

	protected ADG adg;
	protected String contentUrl;
	protected String locationId;
	/**
	 * Set from setBannerSize or setRectSize during the base constructor. It has no initializer, so
	 * the value survives this class's field setup.
	 */
	protected ADG.AdFrameSize adFrameSize;

	@Override
	protected void setBannerSize() {
		super.setBannerSize();
		adFrameSize = ADG.AdFrameSize.SP;
	}

	@Override
	protected void setRectSize() {
		super.setRectSize();
		adFrameSize = ADG.AdFrameSize.RECT;
	}

	/**
	 * initAdg must run first, because addAdgToContainer inserts whatever the adg field holds.
	 */
	public void load() {
		initAdg();
		addAdgToContainer();
		adg.start();
	}

	public AdAdgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdAdgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void applyAttributes(final AttributeSet attrs, final int defStyle, final int defStyleAttr) {
		super.applyAttributes(attrs, defStyle, defStyleAttr);

		final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AdAdgView, defStyle, defStyleAttr);
		// locationId is null when the attribute is absent.
		locationId = a.getString(R.styleable.AdAdgView_locationId);
		FileLogger.debugFormatted("<AD> ADG initialize: LocationId[%s]", locationId);
		a.recycle();
	}

	protected void initAdg() {

		// The previous instance is stopped before it is replaced, so it cannot keep loading after
		// it loses its place in the container.
		if (adg != null) {
			adg.stop();
		}

		adg = new ADG(context);
		if (contentUrl != null) {
			FileLogger.debugFormatted("<AD> readyAdg: contentUrl[%s]", contentUrl);
			adg.setContentUrl(contentUrl);
		}
		// Null when the layout gives no locationId attribute.
		adg.setLocationId(locationId);
		adg.setAdFrameSize(adFrameSize);
		adg.setAdListener(new AdAdgListener());
	}

	protected void addAdgToContainer() {
		container.removeAllViews();
		container.addView(adg);
	}

	public void setContentUrl(String url) {
		contentUrl = url;
	}
}
