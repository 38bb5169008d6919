// Stand-in for the banner view of the ad SDK. It requests one ad at a time from the server set
// with ADGSettings.setAdServerUrl; with no server set every request ends in NO_AD without network.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdResponse;
import com.socdm.d.adgeneration.Measurement.UrlRequest;
import com.socdm.d.adgeneration.utils.AsyncHttpRequest;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ADG extends FrameLayout {

    /** Frame sizes in dp. */
    public enum AdFrameSize {
        SP(320, 50),
        RECT(300, 250);

        final int width;
        final int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Minimum time between two requests, so a failure that restarts the view cannot loop fast. */
    private static final long REQUEST_SPACING_MS = 10000;

    ADGScheduler scheduler = new ADGScheduler();
    ADGResponse adResponse;
    ADGListener listener = new ADGListener() {
    };

    private String locationId;
    private String contentUrl;
    private AdFrameSize adFrameSize = AdFrameSize.SP;
    private DTBAdResponse amznAdResponse;
    private NoScrollWebView webView;
    private long lastRequestAt = -REQUEST_SPACING_MS;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener != null ? listener : new ADGListener() {
        };
    }

    public void addHeaderBiddingParamsWithAmznAdResponse(DTBAdResponse response) {
        // The response is only kept and logged, and request() never sends it, while the real SDK
        // adds the bid to its ad request.
        amznAdResponse = response;
        LogUtils.d("header bidding response: " + response);
    }

    public void start() {
        if (locationId == null) {
            LogUtils.w("locationId is not set.");
            return;
        }
        if (!isConnected()) {
            listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NEED_CONNECTION);
            return;
        }
        if (scheduler.isScheduled()) {
            return;
        }
        long delay = Math.max(0, lastRequestAt + REQUEST_SPACING_MS - SystemClock.uptimeMillis());
        scheduler.schedule(this::request, delay);
    }

    public void stop() {
        scheduler.clearScheduleId();
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    void request() {
        lastRequestAt = SystemClock.uptimeMillis();
        AdRequestListener requestListener = new AdRequestListener(this);
        String server = ADGSettings.getAdServerUrl();
        if (server == null) {
            requestListener.onSuccess("{}");
            return;
        }
        AsyncHttpRequest.get(server + "?id=" + encode(locationId) + "&url=" + encode(contentUrl), requestListener);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    void processResponse() {
        if (adResponse == null || !adResponse.hasAd()) {
            listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            return;
        }
        if (webView == null) {
            float density = getResources().getDisplayMetrics().density;
            webView = new NoScrollWebView(getContext());
            addView(webView, new LayoutParams((int) (adFrameSize.width * density), (int) (adFrameSize.height * density)));
        }
        webView.loadDataWithBaseURL(null, adResponse.getAd(), "text/html", "UTF-8", null);
        for (String beacon : adResponse.getBeacons()) {
            UrlRequest.send(beacon);
        }
        listener.onReceiveAd();
        // A stopped view (schedule cleared) does not come back through its refresh.
        if (adResponse.getRefresh() > 0 && scheduler.isScheduled()) {
            scheduler.schedule(this::request, adResponse.getRefresh() * 1000L);
        }
    }
}
