/*
 * Sets the activity's status view to busy when show is true and to not busy otherwise; unlike the
 * list tasks, it runs even after cancellation.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class ProgressTask implements Runnable {
    final MessageInfoListListener listener;
    final boolean show;

    ProgressTask(MessageInfoListListener listener, boolean show) {
        this.listener = listener;
        this.show = show;
    }

    public void run() {
    	if (show)
    		listener.activity.getStatusView().setBusy(true);
    	else
    		listener.activity.getStatusView().setBusy(false);
    }
}
