/*
 * Bridges cache callbacks for one thread-list load back to the activity. Each result is posted as
 * a UI-thread runnable that holds this callback and shares its activity and load token. Partial
 * batches are appended, and a complete list goes to ReplaceThreadsRunnable. The offline and
 * refresh outcomes first call onFinish, which queues a ReloadRunnable through postTask, and then
 * queue their own message.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import app.thread.cache.ThreadCache;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleListActivity;

import java.util.List;

class ThreadListCallback implements ThreadCache.CacheCallback
{
	final ThreadInfoListActivity activity;
	final NSimpleListActivity.LoadToken token;
	
	ThreadListCallback(ThreadInfoListActivity activity, NSimpleListActivity.LoadToken token)
	{
		this.activity = activity;
		this.token = token;
	}
	
	@Override
	public void onNetworkUnavailable()
	{
		onFinish();
		activity.runOnUiThread(new OfflineToastRunnable(this));
	}
	
	@Override
	public void onRefreshed(boolean refreshed)
	{
		onFinish();
		activity.runOnUiThread(new ShowReloadResultRunnable(this, refreshed));
	}
	
	@Override
	public void onPartial(List<ThreadInfo> data)
	{
		activity.runOnUiThread(new AddThreadsRunnable(this, data));
	}
	
	@Override
	public void onComplete(List<ThreadInfo> data)
	{
		activity.runOnUiThread(new ReplaceThreadsRunnable(this, data));
	}
	
	@Override
	public void onFinish()
	{
		// postTask is used here rather than runOnUiThread.
		activity.postTask(new ReloadRunnable(this));
	}
}
