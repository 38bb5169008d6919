/*
 * Declares the callbacks of a full-screen ad's display: shown, dismissed, impression recorded, or
 * failed to show.
 */
package com.socdm.d.adgeneration.extra.gad;

/**
 * Full-screen ad events; a failure to show arrives as its code and message.
 */
public interface AdFullScreenContentCallback {
    void onAdFailedToShowFullScreenContent(int code, String message);

    void onAdShowedFullScreenContent();

    void onAdDismissedFullScreenContent();

    void onAdImpression();
}
