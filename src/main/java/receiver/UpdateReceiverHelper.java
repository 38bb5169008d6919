/*
 * Starts a favorites update in a remote service while holding a partial wake lock. It connects a
 * ServiceClient and reads a boolean preference to pick which remote update method to call. It then
 * posts a call that runs that method and releases the lock.
 */
package receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import info.zalmenex.android.tuboroid.core.service.ITuboroidService;
import info.zalmenex.android.tuboroid.core.service.ServiceClient;

public class UpdateReceiverHelper {
	/**
	 * Synchronized on the class, so concurrent callers acquire the lock and post their call one at
	 * a time.
	 */
	public static synchronized void runFavoritesUpdate(Context context) {
		// A partial wake lock keeps the CPU awake until the remote task runs. Each task releases
		// the lock after its update call, also when the call throws.
		final PowerManager.WakeLock wakeLock = ((PowerManager) context
				.getApplicationContext()
				.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tuboroid Update Receiver");
		wakeLock.acquire();
		final ServiceClient client = new ServiceClient(context);
		client.connect();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing preference gives false, so the plain updateFavorites call is chosen unless
		// entry fetching was switched on.
		final boolean fetchEntries = prefs.getBoolean("favorites_update_service_fetch_entries", false);
		
		client.post(fetchEntries ? new ServiceClient.ServiceCall() {
			@Override
			public void call(ITuboroidService remote) throws RemoteException {
				try {
					remote.updateFavoritesWithEntries(true);
				} finally {
					wakeLock.release();
				}
			}
		} : new ServiceClient.ServiceCall() {
			@Override
			public void call(ITuboroidService remote) throws RemoteException {
				try {
					remote.updateFavorites(true);
				} finally {
					wakeLock.release();
				}
			}
		});
	}
}
