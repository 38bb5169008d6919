/*
 * Copies a received broadcast's data URI, as a string, to the system clipboard as plain text with
 * a fixed label.
 */
package info.zalmenex.android.tuboroid.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

public class ClipboardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getDataString();

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("2chGear", url);
        // Replaces whatever clip was primary before.
        clipboardManager.setPrimaryClip(clip);
    }
}
