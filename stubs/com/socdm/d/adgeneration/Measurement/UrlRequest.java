// Stand-in for the beacon sender of the ad SDK: one GET per URL, whose outcome is only logged.
package com.socdm.d.adgeneration.Measurement;

import com.socdm.d.adgeneration.utils.AsyncHttpRequest;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlRequest {
    private UrlRequest() {
    }

    public static void send(String url) {
        try {
            AsyncHttpRequest.get(url, new UrlRequestListener(new URL(url)));
        } catch (MalformedURLException e) {
            LogUtils.w("malformed url: " + url);
        }
    }
}
