/*
 * Application subclass that also offers a static check for a connected active network.
 */
package info.zalmenex.android.tuboroid.lib.aplication;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NSimpleApplication extends Application {

    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network also counts as not connected.
        return info != null && info.isConnected();
    }
}
