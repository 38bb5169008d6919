// Stand-in for the native ad of the ad SDK: its asset maps and impression tracker URLs.
package com.socdm.d.adgeneration.nativead;

import com.socdm.d.adgeneration.Measurement.UrlRequest;

import java.util.HashMap;
import java.util.List;

public class ADGNativeAd {
    private final List<HashMap> assets;
    private final List<String> imptrackers;

    public ADGNativeAd(List<HashMap> assets, List<String> imptrackers) {
        this.assets = assets;
        this.imptrackers = imptrackers;
    }

    public List<HashMap> getAssets() {
        return assets;
    }

    public List<String> getImptrackers() {
        return imptrackers;
    }

    /** Sends each URL once; the flag is not used. */
    public static void callTrackers(List<String> urls, boolean flag) {
        for (String url : urls) {
            UrlRequest.send(url);
        }
    }
}
