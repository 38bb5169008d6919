/*
 * Declares the two outcomes of one interstitial load; the loaded ad is passed untyped, as an
 * Object.
 */
package com.socdm.d.adgeneration.extra.gad;

/**
 * Result of an interstitial load: the loaded ad, or the code and message of the load error.
 */
public interface AdCallback {
    void onAdLoaded(Object ad);

    void onAdFailedToLoad(int code, String message);
}
