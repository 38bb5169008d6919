/*
 * Declares the callbacks of a banner ad's life, from load or load failure through impression,
 * click, open and close.
 */
package com.socdm.d.adgeneration.extra.gad;

/**
 * Banner ad events; a load error arrives as its code and message.
 */
public interface AdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int code, String message);

    void onAdImpression();

    void onAdLoaded();

    void onAdOpened();
}
