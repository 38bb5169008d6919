// Stand-in for the interstitial ad type of the Google Mobile Ads SDK.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
