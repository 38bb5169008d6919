/*
 * One shared instance builds a javascript: URL calling trackingBridge.function(arg) and posts it,
 * through a UrlLoader, to the view's message queue. For example, updateFontScale(view, 1.5f) posts
 * "javascript:if(window.trackingBridge){trackingBridge.setFontScale(1.5)}".
 */
package app.tracking;

import android.webkit.WebView;

/**
 * Calls functions of the page's trackingBridge object, if the page defines one, on the WebView's
 * own thread.
 */
public class WebViewBridge {
    private static final WebViewBridge instance = new WebViewBridge();

    public static WebViewBridge getInstance() {
        return instance;
    }

    private WebViewBridge() {
    }

    public void updateFontScale(WebView target, float scale) {
        call(target, "setFontScale", scale);
    }

    /**
     * A null target does nothing; the target may have been collected.
     */
    public void call(WebView target, String function, Object arg) {
        if (target == null) {
            return;
        }
        // arg is joined in through string concatenation, so its toString text is placed in the
        // script exactly as it reads.
        target.post(new UrlLoader(this, target,
                "javascript:if(window.trackingBridge){trackingBridge." + function + "(" + arg + ")}"));
    }
}
