/*
 * Runnable that loads the stored URL into the stored WebView when run; the bridge argument is not
 * kept.
 */
package app.tracking;

import android.webkit.WebView;

class UrlLoader implements Runnable {
    final WebView webView;
    final String url;

    UrlLoader(final WebViewBridge bridge, WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
