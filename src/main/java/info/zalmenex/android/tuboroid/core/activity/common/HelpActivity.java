/*
 * Shows the help, terms or privacy page in a WebView, chosen by an int extra when the screen is
 * created. The Back key steps back through the WebView's history before it leaves the screen.
 * Links to pages outside the app's assets are handed to an external viewer.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.zalmenex.android.tuboroid.core.activity.base.TuboroidActivity;

import jp.emprise.android.x2chGear.R;

/**
 * ヘルプ・利用規約・プライバシーポリシーを表示する.
 */
public class HelpActivity extends TuboroidActivity {

    private int titleResId;
    private String helpUrl;

    private WebView webView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        MenuItem closeMenu = menu.add(Menu.NONE, 1, 1, getString(R.string.label_close));
        closeMenu.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        closeMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        closeMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Mode 1 selects terms and 2 selects the policy; a missing extra reads as 0 and, like any
        // other value, selects help.
        int mode = getIntent().getIntExtra("INTENT_EXTRA_KEY", 0);
        switch (mode) {
        case 1:
            helpUrl = getString(R.string.const_terms_url);
            titleResId = R.string.title_terms;
            break;
        case 2:
            helpUrl = getString(R.string.const_policy_url);
            titleResId = R.string.title_policy;
            break;
        default:
            helpUrl = getString(R.string.const_help_url);
            titleResId = R.string.title_help;
            break;
        }
        setTitle(titleResId);
    }

    @Override
    protected void onDestroy() {
        // The WebView from the layout is destroyed before the activity itself is torn down.
        WebView mainBox = findViewById(R.id.help_main_box);
        mainBox.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only while the WebView exists (it is set in onResume) and has a page
        // to go back to; otherwise the default handling runs.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The WebView client is set and helpUrl is loaded on every resume, so returning to the
        // screen reloads the starting page.
        webView = findViewById(R.id.help_main_box);
        webView.setWebViewClient(new WebViewClient() {
            // アセット以外のURLは外部で開く
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                
                // アセット内のページは別ウインドウにしない。
                if (url.indexOf("file:///android_asset/") != -1)
                    return false;
                
                // Any URL not under the asset path opens through ACTION_VIEW, and returning true
                // keeps the WebView from loading it itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });

        webView.loadUrl(helpUrl);
    }

}
