/*
 * Runs once the adapter refresh ends: it marks the load completed on the activity, then reapplies
 * the banner using the activity's showBanner flag.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class ReloadFinishRunnable implements Runnable
{
	final ReloadRunnable reloadRunnable;
	
	ReloadFinishRunnable(ReloadRunnable reloadRunnable)
	{
		this.reloadRunnable = reloadRunnable;
	}
	
	@Override
	public void run()
	{
		reloadRunnable.callback.activity.onLoadCompleted();
		ThreadInfoListActivity.updateBannerFromActivity(reloadRunnable.callback.activity, reloadRunnable.callback.activity.showBanner);
	}
}
