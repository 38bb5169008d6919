/*
 * On click, takes the first capture group of BE_ID_PATTERN found in the text and builds a
 * be.5ch.net user profile URI from it. It then passes that URI to the message's link listener, if
 * one is set.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.net.Uri;
import android.view.View;

import java.util.regex.Matcher;

class UserLinkClickListener implements View.OnClickListener {
    final MessageInfo message;
    final String text;

    UserLinkClickListener(final MessageInfo message, final String text) {
        this.message = message;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        Matcher m = MessageInfo.BE_ID_PATTERN.matcher(text);
        // If the text does not match, the click does nothing and no listener is called.
        if (!m.find()) {
            return;
        }
        Uri uri = Uri.parse("https://be.5ch.net/user/" + m.group(1));

        // The listener is read at click time. If it is null, the URI is built but not delivered
        // anywhere.
        if (message.linkListener != null) {
            message.linkListener.onLinkClick(uri);
        }
    }

}
