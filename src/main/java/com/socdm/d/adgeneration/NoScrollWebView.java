/*
 * WebView that keeps its content pinned at the origin by scrolling back to (0, 0) whenever a
 * scroll moves it.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.webkit.WebView;

class NoScrollWebView extends WebView {
    NoScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (l != 0 || t != 0) {
            scrollTo(0, 0);
        }
    }
}
