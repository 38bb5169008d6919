/*
 * Runnable form of the same cancellation: running it calls MessageInfoListActivity.cancelReload
 * for the held activity.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class MessageInfoCancelRunnable implements Runnable {
    final MessageInfoListActivity activity;

    MessageInfoCancelRunnable(MessageInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        MessageInfoListActivity.cancelReload(activity);
    }
}
