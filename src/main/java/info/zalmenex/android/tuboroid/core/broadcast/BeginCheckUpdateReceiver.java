/*
 * Hands the favorites update on the received broadcast to a shared helper, passing the application
 * context rather than the receiver's.
 */
package info.zalmenex.android.tuboroid.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import receiver.UpdateReceiverHelper;

public class BeginCheckUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateReceiverHelper.runFavoritesUpdate(context.getApplicationContext());
    }
}
