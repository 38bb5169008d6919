// Stand-in for the listener base class of the ad SDK; every callback is a no-op until overridden.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public void onReceiveAd() {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }

    public void onOpenUrl() {
    }

    public void onReceiveAd(Object ad) {
    }

    public void onFailedToReceiveAd() {
    }
}
