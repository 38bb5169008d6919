/*
 * An RxJava consumer that takes the local rule HTML and shows it in a dialog; each clicked link is
 * handed to the system as a view intent.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.dialog.HtmlDialog;

import io.reactivex.functions.Consumer;

import jp.emprise.android.x2chGear.R;

/**
 * Shows a board's local rules in an HTML dialog. Its links open outside the app.
 */
public class LocalRuleSubscriber implements Consumer<String> {
    private final Activity activity;

    public LocalRuleSubscriber(Activity a) {
        this.activity = a;
    }

    @Override
    public void accept(String html) {
        // A result that arrives after the activity has started finishing is dropped, so no dialog
        // is opened on a closing window.
        if (activity.isFinishing())
            return;
        HtmlDialog.show(activity, R.string.label_localrule, html, new HtmlDialog.HtmlLinkListener() {
            @Override
            public void onUrlClick(String url) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
