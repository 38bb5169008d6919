/*
 * Reports the result of a thread-list refresh on the UI thread: success opens a one-button dialog
 * saying the list moved, and failure shows a long toast. A cancelled load shows neither.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import app.dialog.AlertDialogs;
import android.widget.Toast;
import toast.ToastHelper;
import jp.emprise.android.x2chGear.R;

class ShowReloadResultRunnable implements Runnable
{
	final ThreadListCallback callback;
	
	final boolean success;
	
	@Override
	public void run()
	{
		if(callback.token.cancelled)
			return;
		
		if(success)
		{
			AlertDialogs.showYesDialogWithResource(callback.activity, R.string.dialog_thread_list_moved_title, R.string.dialog_thread_list_moved_summary, null);
		} else
		{
			ToastHelper.show(callback.activity, R.string.toast_reload_thread_list_failed, Toast.LENGTH_LONG);
		}
	}
	
	ShowReloadResultRunnable(ThreadListCallback callback, boolean success)
	{
		this.callback = callback;
		this.success = success;
	}
}
