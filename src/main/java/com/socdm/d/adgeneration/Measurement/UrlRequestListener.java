/*
 * Logs the outcome of a request to one fixed URL, with a debug line naming the URL on success, and
 * the exception message plus the URL on failure.
 */
package com.socdm.d.adgeneration.Measurement;

import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.net.URL;

class UrlRequestListener implements AsyncTaskListener {
    final URL url;

    UrlRequestListener(URL url) {
        this.url = url;
    }

    @Override
    public void onSuccess(Object result) {
        String response = (String) result;
        LogUtils.d("request succeed. " + url.toString());
    }

    @Override
    public void onError(Exception e) {
        LogUtils.d("request failed.(" + e.getMessage() + ") " + url.toString());
    }
}
