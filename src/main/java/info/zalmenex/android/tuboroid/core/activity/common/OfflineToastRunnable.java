/*
 * Shows a long offline-network toast on the UI thread for a thread-list load, and skips it when
 * that load's token has been cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.widget.Toast;
import toast.ToastHelper;
import jp.emprise.android.x2chGear.R;

class OfflineToastRunnable implements Runnable
{
	final ThreadListCallback callback;
	
	@Override
	public void run()
	{
		if(callback.token.cancelled)
			return;
		
		ToastHelper.show(callback.activity, R.string.toast_network_is_offline, Toast.LENGTH_LONG);
	}
	
	OfflineToastRunnable(ThreadListCallback callback)
	{
		this.callback = callback;
	}
}
