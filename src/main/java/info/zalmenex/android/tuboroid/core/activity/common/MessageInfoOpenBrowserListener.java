/*
 * Opens a URL from a dialog button, either in a custom tab or through a plain VIEW intent,
 * depending on a preference.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

class MessageInfoOpenBrowserListener implements DialogInterface.OnClickListener {
    final MessageInfoPostActivity activity;
    final String url;

    MessageInfoOpenBrowserListener(MessageInfoPostActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity context = activity;
        Uri uri = Uri.parse(url);
        // The preference "pref_use_chrome_tab_key" defaults to true, so when no value is stored
        // the custom tab path is taken.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_use_chrome_tab_key", true)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // The tab shows the page title in its toolbar.
            builder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            try {
                // The URI is set on the built intent itself before starting it, because the
                // builder is given no URL.
                customTabsIntent.intent.setData(uri);
                ContextCompat.startActivity(context, customTabsIntent.intent, null);
            } catch (Exception e) {
                // fall back to a plain browser when the custom tab cannot be opened
                context.startActivity(new Intent("android.intent.action.VIEW", uri));
            }
        } else {
            // With the preference off, a plain VIEW intent for the same URI is started directly.
            context.startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

}
