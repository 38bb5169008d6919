/*
 * Wires flick gestures to forwarding between activities of the same app. prepareForward, inside
 * the reader packages, sets the activity's cancel result to a copy of its own intent carrying the
 * extras of its "forwardIntent". startForwardedActivity launches the "forwardIntent" extra, but
 * only if it resolves inside the calling app's own package.
 */
package app.input;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;

public class FlickHelper {
    public static GestureDetector createGestureDetector(Activity flickForwardActivity) {
        // The listener is abstract, so an empty anonymous subclass is created.
        return new GestureDetector(
        		new FlickGestureListener(flickForwardActivity) { });
    }

	public static void prepareForward(Activity activity) {
		// Nothing happens unless the app runs under one of these two package names.
		if (activity.getPackageName().equals("com.example.android.reader")
				|| activity.getPackageName().equals("com.example.android.reader.debug")) {
			FileLogger.info("forward ready.");
			Intent currentIntent = activity.getIntent();
			Intent forwardIntent = new Intent(currentIntent);

			Bundle extras = null;

			// The extra may be an Intent, in which case its extras are used, or a Bundle, used as
			// is; otherwise extras stay null.
			Parcelable parcel = currentIntent.getParcelableExtra("forwardIntent");
			if (parcel instanceof Intent) {
				extras = ((Intent)parcel).getExtras();
			}
			else if (parcel instanceof Bundle) {
				extras = (Bundle)parcel;
			}

			// The method returns without setting a result unless the copied intent resolves to one
			// of the two reader packages.
			ComponentName resolvedForwardIntent = forwardIntent.resolveActivity(activity.getPackageManager());
			if (!resolvedForwardIntent.getPackageName().equals("com.example.android.reader")
					&& !resolvedForwardIntent.getPackageName().equals("com.example.android.reader.debug")) {
				return;
			}

			FileLogger.infoFormatted("forward from %s to %s.%s",
					activity.getClass().getName(),
					resolvedForwardIntent.getPackageName(),
					resolvedForwardIntent.getClassName());
			
			forwardIntent.putExtra("forwardIntent", extras);
			// The result replaces the "forwardIntent" extra with the plain Bundle that was
			// extracted.
			activity.setResult(Activity.RESULT_CANCELED, forwardIntent);
		}
	}
	
    public static boolean startForwardedActivity(Activity activity) {
		try {
			// If the extra is a Bundle, this cast throws, and the catch below turns that into
			// false.
			Intent forwardIntent = (Intent) activity.getIntent().getParcelableExtra("forwardIntent");
			if (forwardIntent != null) {
				ComponentName target = forwardIntent.resolveActivity(activity.getPackageManager());
				if (target == null || !activity.getPackageName().equals(target.getPackageName())) {
					return false;
				}
				forwardIntent.setComponent(target);
				// Strips URI permission grant flags so the relaunch does not pass on URI access.
				forwardIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
				activity.startActivityForResult(forwardIntent, 0);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }

}
