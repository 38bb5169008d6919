/*
 * Shows HTML in a WebView inside a closable AlertDialog and passes each link the user follows to a
 * listener instead of navigating. Protocol-relative href and src values are rewritten to https
 * before loading, because the content is loaded with no base URL to resolve them against.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.emprise.android.x2chGear.R;

public class HtmlDialog {

    public static interface HtmlLinkListener {
        public void onUrlClick(String url);
    }
    
    
    public static void show(final Activity activity,
            int titleId, String html, final HtmlLinkListener listener) {
        
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        
        View v = inflater.inflate(R.layout.dialog_html_viewer, null); 

        WebView webview = v.findViewById(R.id.web_view);
        // make protocol-relative links absolute
        html = html.replaceAll("href=\"//", "href=\"https://");
        html = html.replaceAll("src=\"//", "src=\"https://");
        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null)
                    listener.onUrlClick(url);
                // Returning true keeps the WebView on the loaded HTML; with a null listener, a
                // link click has no effect.
                return true;
            }
        });

        builder.setView(v);

        builder.setPositiveButton(R.string.dialog_label_close, null);
        builder.setCancelable(true);
        builder.create().show();
    }
    
}
