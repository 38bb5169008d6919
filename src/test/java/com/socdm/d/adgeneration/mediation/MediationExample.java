/*
 * Drives MediationResultListener with raw response bodies and records what reaches the mediation's
 * ADGListener. A body holding a usable ad becomes an ADGNativeAd. An empty body, an empty ads
 * array, an ad without images and a network error each become onFailedToReceiveAd. With
 * callNativeAdTrackers set, the ad's impression tracker URL is requested, and the test waits for
 * the logged outcome under the ADG tag.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** A native-ad body through MediationResultListener to the mediation's listener, and its trackers. */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {
    /**
     * Ads and the "failed" marker land in arrival order, so one list comparison checks both
     * content and sequence.
     */
    private final List<Object> got = new ArrayList<>();
    private final ADGListener listener = new ADGListener() {
        @Override public void onReceiveAd(Object ad) { got.add(ad); }
        @Override public void onFailedToReceiveAd() { got.add("failed"); }
    };

    @Test
    public void nativeAdsReachTheListener() throws Exception {
        GunosyAdsMediation gunosy = new GunosyAdsMediation();
        gunosy.listener = listener;
        gunosy.callNativeAdTrackers = true;
        new MediationResultListener(gunosy).onSuccess("{\"ads\":[{\"title\":\"T\",\"img_card\":\"c.png\","
                + "\"img_square\":\"s.png\",\"description\":\"D\",\"link_text\":\"L\",\"imptrackers\":[\"http://127.0.0.1:1/imp\"]}]}");
        ADGNativeAd ad = (ADGNativeAd) got.get(0);
        // Five assets for the ad's five fields: title, card and square images, description and
        // link text; the title comes first under the key text.
        assertEquals(5, ad.getAssets().size());
        assertEquals("T", ad.getAssets().get(0).get("text"));
        // the impression tracker goes out through Measurement.UrlRequest; its outcome is logged by UrlRequestListener
        long end = System.currentTimeMillis() + 10000;
        // Polls the ADG log for a line ending in the tracker URL, idling the main looper between
        // checks, and fails after ten seconds.
        while (ShadowLog.getLogsForTag("ADG").stream().noneMatch(l -> l.msg.endsWith("http://127.0.0.1:1/imp"))) {
            assertTrue("tracker sent", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        new MediationResultListener(gunosy).onSuccess("");
        AJAMediation aja = new AJAMediation();
        aja.listener = listener;
        new MediationResultListener(aja).onSuccess("{\"ads\":[]}");
        new MediationResultListener(aja).onSuccess("{\"ads\":[{\"title\":\"no images\"}]}");
        new MediationResultListener(aja).onError(new java.io.IOException("offline"));
        // The same ad object first, then one failure for each bad body or error, in call order.
        assertEquals(List.of(ad, "failed", "failed", "failed", "failed"), got);

        // the Audience Network SDK is absent: initialization only warns
        FacebookSdkInitializer.initAudienceNetwork(RuntimeEnvironment.getApplication(), true);
        assertTrue(ShadowLog.getLogsForTag("ADG").stream().anyMatch(l -> l.msg.startsWith("Failed to initialize")));
    }
}
