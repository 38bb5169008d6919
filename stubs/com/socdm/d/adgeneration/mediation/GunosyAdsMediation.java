// Stand-in for the Gunosy native ad mediation of the ad SDK: loads one ad from adUrl and parses it
// into an ADGNativeAd.
package com.socdm.d.adgeneration.mediation;

import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.utils.AsyncHttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GunosyAdsMediation {
    /** Asset types read from a Gunosy ad: title, card image, square image, description, link text. */
    private static final int[] ASSET_TYPES = {5, 1, 2, 3, 4};

    public ADGListener listener = new ADGListener() {
    };
    public boolean callNativeAdTrackers;
    public String adUrl;

    public void load() {
        if (adUrl == null) {
            listener.onFailedToReceiveAd();
            return;
        }
        AsyncHttpRequest.get(adUrl, new MediationResultListener(this));
    }

    /** A body with no ad throws JSONException. */
    static ADGNativeAd parseNativeAd(GunosyAdsMediation m, String body) throws JSONException {
        JSONObject ad = new JSONObject(body).getJSONArray("ads").getJSONObject(0);
        List<HashMap> assets = new ArrayList<>();
        for (int type : ASSET_TYPES) {
            assets.add(new NativeAssetMap(ad, type));
        }
        List<String> trackers = new ArrayList<>();
        JSONArray imp = ad.optJSONArray("imptrackers");
        if (imp != null) {
            for (int i = 0; i < imp.length(); i++) {
                trackers.add(imp.getString(i));
            }
        }
        return new ADGNativeAd(assets, trackers);
    }
}
