/*
 * Shows a toast from a string resource in one call.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context c, int resId, int duration) {
        Toast.makeText(c, resId, duration).show();
    }
}
