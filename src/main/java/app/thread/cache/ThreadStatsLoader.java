/*
 * load asks the agent for the bookmark list and, once it arrives, hands it to a new
 * ThreadStatsCallback built with this loader, the current thread and the caller's callback. That
 * callback object computes the counts and makes the final call; this class only starts the fetch
 * and keeps the agent.
 */
package app.thread.cache;

import agent.TuboroidAgent;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;

import java.util.ArrayList;

/**
 * Counts the active bookmarked threads and finds the next one to read after the current thread.
 */
public class ThreadStatsLoader {
    public interface ThreadsLoadedListener {
        void onThreadsLoaded(ArrayList<BookmarkItem> items);
    }

    public interface StatsCallback {
        void onResult(int activeCount, ThreadInfo nextActive, boolean currentActive);
    }

    /**
     * Source of the bookmark list.
     */
    final TuboroidAgent agent;

    public ThreadStatsLoader(TuboroidAgent agent) {
        this.agent = agent;
    }

    /**
     * callback runs on the database worker.
     */
    public void load(final ThreadInfo current, final StatsCallback callback) {
        agent.fetchBookmarkList(new TuboroidAgent.BookmarkListCallback() {
            @Override
            public void onBookmarkListLoaded(ArrayList<BookmarkItem> list) {
                // A new ThreadStatsCallback is made for each load, so loads do not share state.
                new ThreadStatsCallback(ThreadStatsLoader.this, current, callback).onThreadsLoaded(list);
            }
        });
    }
}
