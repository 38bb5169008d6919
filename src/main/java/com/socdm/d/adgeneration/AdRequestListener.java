/*
 * Receives the outcome of the HTTP ad request for one ADG view and writes it back into that view's
 * state. On failure it clears the scheduler's id, drops any stored response and reports a
 * communication error to the view's listener. On success it parses the body into a new
 * ADGResponse, clears the schedule id only if the scheduler asks for that, then hands control to
 * processResponse.
 */
package com.socdm.d.adgeneration;

import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONObject;

class AdRequestListener implements AsyncTaskListener {
    final ADG adView;

    AdRequestListener(final ADG adg) {
        adView = adg;
    }

    @Override
    public void onError(final Exception e) {
        LogUtils.d("HTTP request failed.");
        adView.scheduler.clearScheduleId();
        e.printStackTrace();
        adView.adResponse = null;
        adView.listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
    }

    @Override
    public void onSuccess(final Object result) {
        final String response = (String) result;
        LogUtils.d("HTTP request succeeded.");
        try {
            JSONObject json = JsonUtils.fromJson(response);
            adView.adResponse = new ADGResponse(json);
            if (adView.scheduler.shouldClearScheduleId(adView.adResponse)) {
                adView.scheduler.clearScheduleId();
            }
            adView.processResponse();
        } catch (NullPointerException e) {
            LogUtils.w("adView has already been released.");
        }
    }
}
