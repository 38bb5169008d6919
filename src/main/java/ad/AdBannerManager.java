/*
 * Loads one 320x50 banner in two steps: an Amazon APS bid request for the slot, then an ADG view
 * for the location, started whether the bid succeeded or failed. load stops any running request
 * and view, then remembers the listener so reload can reuse it. The ADG view is rebuilt on every
 * bid callback, and its listener fires onLoaded each time an ad is received.
 */
package ad;

import android.app.Activity;
import android.view.View;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

/**
 * One banner: an APS bid request, then an ADG for the location (with the bid when there is one).
 * The listener hears of each ad received.
 */
public class AdBannerManager {

    public interface OnLoadedListener {
        void onLoaded();
    }

    private final Activity activity;
    private final String apsSlotUuid;
    private final String contentUrl;
    private DTBAdRequest adRequest;
    private ADG adg;
    private OnLoadedListener lastListener;

    public AdBannerManager(Activity activity, String apsSlotUuid, String contentUrl) {
        this.activity = activity;
        this.apsSlotUuid = apsSlotUuid;
        this.contentUrl = contentUrl;
    }

    public void load(final String locationId, final OnLoadedListener listener) {
        // Stops the earlier request and view first so neither keeps running. The adg field is
        // replaced only when the new bid callback arrives, so until then it still holds the
        // stopped view.
        stop();
        // Kept for reload, which passes it back to load.
        lastListener = listener;
        adRequest = new DTBAdRequest();
        adRequest.setSizes(new DTBAdSize(320, 50, apsSlotUuid));
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError error) {
                // A failed bid still leads to an ADG ad, only without header-bidding parameters.
                startAdg(locationId, listener, null);
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                startAdg(locationId, listener, response);
            }
        });
    }

    private void startAdg(String locationId, final OnLoadedListener listener, DTBAdResponse response) {
        adg = new ADG(activity);
        adg.setLocationId(locationId);
        adg.setContentUrl(contentUrl);
        adg.setAdFrameSize(ADG.AdFrameSize.SP);
        adg.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                listener.onLoaded();
            }
        });
        // response is null only on the onFailure path.
        if (response != null) {
            adg.addHeaderBiddingParamsWithAmznAdResponse(response);
        }
        adg.start();
    }

    public void reload(String locationId) {
        load(locationId, lastListener);
    }

    /**
     * Returns null before the first bid callback. Each load yields a new view, so callers must
     * fetch it again after load or reload.
     */
    public View getBannerView() {
        return adg;
    }

    public void stop() {
        if (adRequest != null) {
            adRequest.stop();
        }
        if (adg != null) {
            adg.stop();
        }
    }
}
