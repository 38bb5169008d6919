/*
 * Posts the end-of-reload work for the message list to the UI thread: it finishes the reload,
 * optionally jumps to the last read message, and shows a notice chosen by the reverse flag.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

class MessageInfoRefreshRunnable implements Runnable {
    final MessageInfoListActivity activity;
    final boolean reverse;

    MessageInfoRefreshRunnable(MessageInfoListActivity activity, boolean reverse) {
        super();
        this.activity = activity;
        this.reverse = reverse;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageInfoListActivity.onReloadFinished(activity);

                // The jump runs only when messages are loaded and a jump was requested; both jump
                // fields are reset afterward, so later reloads do not scroll again.
                if ((activity.messageList != null) && (activity.jumpToReadPosition != false)) {
                    activity.refreshListView();
                    // readCount - 1 is used as the position, so with 30 read messages the list
                    // goes to position 29.
                    activity.scrollToPosition(activity.threadInfo.readCount - 1, 0);
                    activity.jumpPosition = -1;
                    activity.jumpToReadPosition = false;
                }

                if (reverse) {
                    activity.showReloadedReversed();
                } else {
                    activity.showReloaded();
                }
            }
        });
    }
}
