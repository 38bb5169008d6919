/*
 * Receives the outcome of an async request made for one of two mediation adapters and reports it
 * to that adapter's listener. A type code fixed by the constructor, 0 for AJAMediation and 1 for
 * GunosyAdsMediation, decides which cast is applied to the stored adapter. Success bodies go to
 * handleResponse, which parses them with the adapter's own parseNativeAd, reports either the ad or
 * a failure, and may then fire impression trackers. Errors are logged and reported as a failed
 * receive.
 */
package com.socdm.d.adgeneration.mediation;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONException;

class MediationResultListener implements AsyncTaskListener {

    /**
     * Selects the branch in every switch below. Any value other than 0 would fall into the Gunosy
     * branch through default.
     */
    final public int type;

    /**
     * Held as Object, so each use casts it according to type, and the cast matches the constructor
     * that set it.
     */
    final Object mediation;

    public MediationResultListener(GunosyAdsMediation mediation) {
        this.type = 1;
        this.mediation = mediation;
    }

    public MediationResultListener(AJAMediation mediation) {
        this.type = 0;
        this.mediation = mediation;
    }

    @Override
    public void onSuccess(final Object result) {
        // Both branches do the same thing, because handleResponse repeats the type check itself.
        switch (this.type) {
            case 0:
                this.handleResponse((String) result);
                return;
            case 1:
            default:
                this.handleResponse((String) result);
                return;
        }
    }

    @Override
    public void onError(final Exception e) {
        switch (this.type) {
            case 0:
                LogUtils.d(e.getMessage());
                ((AJAMediation) this.mediation).listener.onFailedToReceiveAd();
                return;
            case 1:
            default:
                LogUtils.d(e.getMessage());
                ((GunosyAdsMediation) this.mediation).listener.onFailedToReceiveAd();
                return;
        }
    }

    public void handleResponse(final String result) {
        ADGNativeAd nativeAd = null;
        switch (this.type) {
            case 0:
                try {
                    // A null or empty body counts as no ad and is reported without parsing.
                    if (result == null || result.equals("")) {
                        LogUtils.w("ad not found.");
                        ((AJAMediation) this.mediation).listener.onFailedToReceiveAd();
                        return;
                    }
                    nativeAd = AJAMediation.parseNativeAd((AJAMediation) this.mediation, result);
                    // For AJA, a null parse result is also reported as a failure, before
                    // onReceiveAd is reached.
                    if (nativeAd == null) {
                        LogUtils.w("ad not found.");
                        ((AJAMediation) this.mediation).listener.onFailedToReceiveAd();
                        return;
                    }
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                    e.printStackTrace();
                    ((AJAMediation) this.mediation).listener.onFailedToReceiveAd();
                    return;
                }
                ((AJAMediation) this.mediation).listener.onReceiveAd(nativeAd);
                if (((AJAMediation) this.mediation).callNativeAdTrackers) {
                    ADGNativeAd.callTrackers(nativeAd.getImptrackers(), false);
                    return;
                }
                return;
            case 1:
            default:
                try {
                    if (result == null || result.equals("")) {
                        LogUtils.d("result is null");
                        ((GunosyAdsMediation) this.mediation).listener.onFailedToReceiveAd();
                        return;
                    }
                    // A malformed body surfaces as JSONException and is reported as a failed
                    // receive.
                    nativeAd = GunosyAdsMediation.parseNativeAd((GunosyAdsMediation) this.mediation, result);
                } catch (JSONException e) {
                    LogUtils.d(e.getMessage());
                    e.printStackTrace();
                    ((GunosyAdsMediation) this.mediation).listener.onFailedToReceiveAd();
                    return;
                }
                ((GunosyAdsMediation) this.mediation).listener.onReceiveAd(nativeAd);
                if (((GunosyAdsMediation) this.mediation).callNativeAdTrackers) {
                    ADGNativeAd.callTrackers(nativeAd.getImptrackers(), true);
                    return;
                }
                return;
        }
    }
}
