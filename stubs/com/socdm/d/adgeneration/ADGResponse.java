// Stand-in for the ad response of the ad SDK. Keys: "ad" (HTML), "beacons" (URLs), "refresh"
// (seconds until the next request, 0 for none).
package com.socdm.d.adgeneration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADGResponse {
    private final String ad;
    private final List<String> beacons = new ArrayList<>();
    private final int refresh;

    /** A null json means no ad. */
    public ADGResponse(JSONObject json) {
        if (json == null) {
            ad = null;
            refresh = 0;
            return;
        }
        ad = json.optString("ad", null);
        refresh = json.optInt("refresh", 0);
        JSONArray list = json.optJSONArray("beacons");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                beacons.add(list.optString(i));
            }
        }
    }

    public boolean hasAd() {
        return ad != null && !ad.isEmpty();
    }

    public String getAd() {
        return ad;
    }

    public List<String> getBeacons() {
        return Collections.unmodifiableList(beacons);
    }

    public int getRefresh() {
        return refresh;
    }
}
