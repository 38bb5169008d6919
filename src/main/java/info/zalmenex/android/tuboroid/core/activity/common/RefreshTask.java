package info.zalmenex.android.tuboroid.core.activity.common;

class RefreshTask implements Runnable {
    final MessageInfoListActivity activity;
    final long threadId;

    RefreshTask(MessageInfoListActivity messageinfolistactivity, long threadid) {
        activity = messageinfolistactivity;
        threadId = threadid;
    }

    /**
     * This can run on any thread; RefreshTaskPost does the actual work on the UI thread.
     */
    @Override
	public void run() {
        activity.runOnUiThread(new RefreshTaskPost(this));
    }
}
