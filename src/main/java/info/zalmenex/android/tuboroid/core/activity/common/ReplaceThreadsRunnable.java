/*
 * Swaps a finished thread list into the activity's adapter and moves the progress bar on. It runs
 * as a task posted with a ThreadListCallback, whose token decides whether the result still
 * applies.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import threadlist.ThreadListAdapter;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.util.List;

/**
 * Replaces the whole list with the final data.
 */
class ReplaceThreadsRunnable implements Runnable
{
	final ThreadListCallback callback;
	
	final List<ThreadInfo> threads;
	
	@Override
	public void run()
	{
		// A cancelled token marks this load as no longer wanted. Returning before replaceItems
		// keeps its threads out of the list and leaves loadedCount and the bar as they are.
		if(callback.token.cancelled)
			return;
		
		((ThreadListAdapter) callback.activity.listAdapter).replaceItems(threads, null);
		// Below 60% progress, the count grows by the list size. Above 60%, it grows by a fifth of
		// the remainder. Example: 200 of 300 is 66%, so it adds (300-200)/5=20, giving 220.
		callback.activity.loadedCount += (((callback.activity.loadedCount * 100 / callback.activity.loadLimit) > 60) ? (callback.activity.loadLimit - callback.activity.loadedCount) / 5 : threads.size());
		// The bar is redrawn with the new count against loadLimit, e.g. 220 of 300.
		callback.activity.updateProgress(callback.activity.loadedCount, callback.activity.loadLimit);
	}
	
	ReplaceThreadsRunnable(ThreadListCallback callback, List<ThreadInfo> threads)
	{
		this.callback = callback;
		this.threads = threads;
	}
	
}
