/*
 * Loads into the inherited thread list the threads of a board that the agent finds similar to one
 * given thread. Results come back through a ThreadListCallback tied to a fresh load token.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.Intent;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

/**
 * The threads of a board whose titles resemble a given thread's (the next part of a series). The
 * intent data is the board URI; the extras name the thread to compare with.
 */
public class ThreadInfoSimilarListActivity extends ThreadInfoListActivity {

    @Override
    protected void loadThreads(boolean bypass) {
        if (!isActive)
            return;

        if (!canLoad())
            return;

        final Intent intent = getIntent();
        final BoardInfo board = getAgent().getBoardInfo(intent.getData(), false, null);

        // loadLimit 300 is the scale that ReplaceThreadsRunnable uses to advance loadedCount, and
        // resetting loadedCount starts each load from an empty count.
        loadLimit = 300;
        loadedCount = 0;
        // Both bars are reset to zero on a 10000 scale before the search starts.
        updateProgress(0, 10000);
        updateSecondaryProgress(0, 10000);
        showProgress(true);

        // Missing extras give thread id 0, a null name and no next-thread filtering.
        final long threadId = intent.getLongExtra("KEY_SEARCH_THREAD_ID", 0);
        final String threadName = intent.getStringExtra("KEY_SEARCH_KEY_NAME");
        // For the next thread, threads older than the current one are left out.
        final boolean nextThread = intent.getBooleanExtra("KEY_SEARCH_NEXT_THREAD", false);

        getAgent().findSimilarThreads(board, threadId, threadName, bypass, nextThread,
                new ThreadListCallback(this, newLoadToken()));
    }
}
