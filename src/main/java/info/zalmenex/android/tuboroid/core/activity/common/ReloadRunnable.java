/*
 * Ends a thread-list load on the UI thread: while its token is still live, it fills and hides the
 * progress bar and then refreshes the adapter.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import threadlist.ThreadListAdapter;

class ReloadRunnable implements Runnable
{
	final ThreadListCallback callback;
	
	ReloadRunnable(ThreadListCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		if(callback.token.cancelled)
			return;
		
		callback.activity.updateProgress(10000, 10000);
		callback.activity.showProgress(false);
		
		((ThreadListAdapter) callback.activity.listAdapter).refresh(new ReloadFinishRunnable(this));
	}
}
