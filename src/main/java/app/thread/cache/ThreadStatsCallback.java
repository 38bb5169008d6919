/*
 * Summarises bookmarks relative to one thread: it counts active bookmarked threads, picks a next
 * active one and reports whether the bookmark matching the thread's board key is active. Only the
 * first bookmark with a matching board key is treated as the current thread and left uncounted;
 * later matches count like any other.
 */
package app.thread.cache;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;

import java.util.ArrayList;

class ThreadStatsCallback implements ThreadStatsLoader.ThreadsLoadedListener {
    final ThreadInfo thread;
    final ThreadStatsLoader.StatsCallback callback;
	final ThreadStatsLoader owner;
	ThreadStatsCallback(ThreadStatsLoader loader, ThreadInfo thread, ThreadStatsLoader.StatsCallback callback) {
		this.thread = thread;
		this.callback = callback;
		this.owner = loader;
	}

	@Override
	public void onThreadsLoaded(ArrayList<BookmarkItem> items) {
        String currentKey = thread.getBoardKey();
        int activeCount = 0;
        ThreadInfo nextActive = null;
        boolean sameBoardActive = false;
        boolean sameBoardFound = false;
        boolean pickedAfterCurrent = false;

        for (BookmarkItem item : items) {
            if (!item.isThread()) continue;
            ThreadInfo candidate = item.getThread();
            // For items [A active, B matching, C active], activeCount is 2, nextActive is C and
            // sameBoardActive is B's state; without C, nextActive stays A.
            if (!sameBoardFound && candidate.getBoardKey().equals(currentKey)) {
                sameBoardFound = true;
                sameBoardActive = candidate.isActive();
            } else if (candidate.isActive()) {
                activeCount++;
                if (pickedAfterCurrent) continue;
                // prefer the first active one after the current thread, else the first one overall
                if (sameBoardFound) {
                    nextActive = candidate;
                    pickedAfterCurrent = true;
                    continue;
                }
                if (nextActive == null) nextActive = candidate;
            }
        }
        callback.onResult(activeCount, nextActive, sameBoardActive);
	}
}
