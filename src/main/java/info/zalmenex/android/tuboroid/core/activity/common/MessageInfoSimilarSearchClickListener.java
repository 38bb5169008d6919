/*
 * Opens the similar-thread search for the current thread's board and closes the thread view.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MessageInfoSimilarSearchClickListener implements DialogInterface.OnClickListener {
    final MessageInfoListActivity activity;

    MessageInfoSimilarSearchClickListener(MessageInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, ThreadInfoSimilarListActivity.class);

        // The board URI becomes the intent data, the thread name and id go in as search extras,
        // and KEY_SEARCH_NEXT_THREAD is set to true.
        intent.setData(Uri.parse(activity.threadInfo.getBoardUri()));
        intent.putExtra("KEY_SEARCH_KEY_NAME", activity.threadInfo.threadName);
        intent.putExtra("KEY_SEARCH_THREAD_ID", activity.threadInfo.threadId);

        intent.putExtra("KEY_SEARCH_NEXT_THREAD", true);

        activity.startActivity(intent);
        // finish follows startActivity, so going back from the search does not return to this
        // thread screen.
        activity.finish();
    }
}
