/*
 * Adapts Google Mobile Ads callback types to this package's own callback interfaces, so callers
 * need only those interfaces. Each factory method returns an anonymous SDK callback whose
 * overridden events each forward one-to-one to the wrapped object. SDK error objects are reduced
 * to a plain integer code and message pair on the way through.
 */
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Ad {

    /**
     * Returns a constant true without any check.
     */
    public static boolean getSupportExtraPackage() {
        return true;
    }

    /**
     * The wrapped callback receives the loaded InterstitialAd object itself, while a load failure
     * arrives as only its code and message. The callback is dereferenced only when the SDK fires
     * an event, so it must be non-null by then.
     */
    public static InterstitialAdLoadCallback createAdCallback(final AdCallback callback) {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                callback.onAdLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Only the code and message of LoadAdError are passed on, and any other detail it
                // carries is dropped.
                callback.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
            }
        };
    }

    /**
     * Fully qualified names keep the SDK's AdListener apart from this package's interface of the
     * same simple name.
     */
    public static com.google.android.gms.ads.AdListener createAdListener(final com.socdm.d.adgeneration.extra.gad.AdListener listener) {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
            }
            @Override
            public void onAdImpression() {
                listener.onAdImpression();
            }
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }
            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }
        };
    }

    /**
     * Follows the same pattern for full-screen presentation: a show failure is reduced to code and
     * message, and the other events are forwarded without arguments.
     */
    public static FullScreenContentCallback createFullScreenContentCallback(final com.socdm.d.adgeneration.extra.gad.AdFullScreenContentCallback callback) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.onAdFailedToShowFullScreenContent(adError.getCode(), adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                callback.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdImpression() {
                callback.onAdImpression();
            }
        };
    }
}
