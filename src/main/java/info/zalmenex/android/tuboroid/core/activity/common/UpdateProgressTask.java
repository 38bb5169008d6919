/*
 * Redraws a message list's progress from a posted task, and does nothing once the listener's load
 * state is cancelled.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class UpdateProgressTask implements Runnable {
    final MessageInfoListListener listener;
    UpdateProgressTask(MessageInfoListListener listener) {
        this.listener = listener;
    }

    /**
     * Only redraws progress, with the same totalCount + 300 maximum.
     */
    public void run() {
        if (listener.state.cancelled)
            return;
        // The maximum leaves 300 above totalCount.
        listener.activity.updateProgress(listener.activity.loadedCount, listener.activity.totalCount + 300);
    }
}
