/*
 * Receives the APS bid result and, on either outcome, rebuilds the owner's ADG, starts it and
 * hands it to the container. On success it first attaches the bid response as header-bidding
 * params.
 */
package info.zalmenex.android.tuboroid.core.view;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

import app.input.FileLogger;

class AdApsCallback implements DTBAdCallback {
	final AdAps2AdgView owner;

	@Override
	public void onFailure(final AdError adError) {
		FileLogger.error("<AD> loadAPS: DTBRequest onFailure " + owner.unitId);
		owner.initAdg();
		owner.adg.start();
		owner.addAdgToContainer();
	}

	@Override
	public void onSuccess(final DTBAdResponse adResponse) {
		FileLogger.info("<AD> loadAPS: DTBRequest onSuccess " + owner.unitId);
		owner.initAdg();
		// A null response still shows ADG, just without bid params.
		if (adResponse != null) {
			owner.adg.addHeaderBiddingParamsWithAmznAdResponse(adResponse);
		}
		owner.adg.start();
		owner.addAdgToContainer();
	}

	AdApsCallback(final AdAps2AdgView owner) {
		this.owner = owner;
	}
}
