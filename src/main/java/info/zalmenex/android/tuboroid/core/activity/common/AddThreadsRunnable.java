/*
 * Appends one partial batch of threads to the list on the UI thread and advances the load
 * progress, unless the load it belongs to was cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import threadlist.ThreadListAdapter;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.util.List;

class AddThreadsRunnable implements Runnable
{
	final ThreadListCallback callback;
	
	final List<ThreadInfo> threads;
	
	@Override
	public void run()
	{
		if(callback.token.cancelled)
			return;
		
		((ThreadListAdapter) callback.activity.listAdapter).appendItems(threads, null);
		// Adds a fixed 50 per batch, whatever the batch size; against the default loadLimit of
		// 300, six batches reach the full bar.
		callback.activity.loadedCount += 50;
		callback.activity.updateProgress(callback.activity.loadedCount, callback.activity.loadLimit);
	}
	
	AddThreadsRunnable(ThreadListCallback callback, List<ThreadInfo> threads)
	{
		this.callback = callback;
		this.threads = threads;
	}
}
