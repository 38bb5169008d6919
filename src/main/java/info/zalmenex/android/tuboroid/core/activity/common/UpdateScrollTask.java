package info.zalmenex.android.tuboroid.core.activity.common;

class UpdateScrollTask implements Runnable {
    final MessageInfoListListener listener;
    UpdateScrollTask(MessageInfoListListener listener) {
        this.listener = listener;
    }

    /**
     * Despite the name, this only redraws progress with the same totalCount + 300 maximum.
     */
    public void run() {
        if (listener.state.cancelled)
            return;
        listener.activity.updateProgress(listener.activity.loadedCount, listener.activity.totalCount + 300);
    }
}
