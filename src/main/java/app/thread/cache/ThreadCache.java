/*
 * Loads a board's thread list from database rows, a text cache file and a network fetch.
 * loadThreads reads the database first; a cache file under an hour old is parsed and merged unless
 * a refresh is forced, otherwise the rows are reported and a fetch starts whose raw results are
 * written back to the file on a single-thread executor. Merging updates database threads in place,
 * persists them and returns only new threads. findSimilar runs the same pipeline and ranks the
 * collected threads by title similarity.
 */
package app.thread.cache;

import android.database.Cursor;
import android.text.format.DateUtils;

import db.AsyncDatabase;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;


import crypto.WriteTokenGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadCache {
    private AppServices service;
    /**
     * A single worker, so cache file saves run one at a time and off the caller's thread.
     */
    final ExecutorService executor;
    /**
     * Parses one thread per line as id, title, online count and speed X10 separated by <>, with
     * <br> standing for a newline in the title, the format ThreadListWriter produces; lines with
     * fewer than four columns are skipped. Delivers the database list plus the cached threads new
     * to it.
     */
    static void readCache(final ThreadCache cache, final BoardInfo board, final List list, final BufferedReader reader, final CacheCallback callback) {
        String line = "";
        // Counts every line, skipped ones included, so a thread's sequence number is its line
        // number starting at 1.
        int seqId = 1;
        ArrayList<ThreadInfo> cachedList = new ArrayList<ThreadInfo>();
        try {
            try {
                while((line = reader.readLine()) != null) {
                    ArrayList<String> columns = WriteTokenGenerator.split("<>", line);
                    if (columns.size() >= 4) {
                        cachedList.add(board.createThreadInfo(seqId, Long.parseLong(columns.get(0)), columns.get(1).replace("<br>", "\n"), Integer.parseInt(columns.get(2)), Integer.parseInt(columns.get(3))));
                    }
                    seqId++;
                }
            } catch(IndexOutOfBoundsException | NumberFormatException e) {
	            e.printStackTrace();
			} catch(IOException e) {
	            e.printStackTrace();
			}
        } finally {
            try {
                reader.close();
            } catch(IOException e) {
	            e.printStackTrace();
			}
        }
        ArrayList<ThreadInfo> complete = new ArrayList<ThreadInfo>();
        complete.addAll(list);
        // mergeThreads also updates the matching entries of list in place, so the entries added
        // just above carry the cached values.
        complete.addAll(cache.mergeThreads(cachedList, list));
        callback.onComplete(complete);
        callback.onPartial(new ArrayList<ThreadInfo>());
        callback.onFinish();
    }

    /**
     * Returns true only for a readable, writable file modified at most an hour ago, and in that
     * case also starts reading it, with results arriving later through CacheReadCallback; a
     * SecurityException counts as stale.
     */
    static boolean isCacheFresh(final ThreadCache cache, final BoardInfo board, List list, CacheCallback callback) {
        boolean useExt = TuboroidApplication.getStorageRoot(cache.service.getContext()) != null;
        File file = board.getCacheFile(cache.service.getContext(), useExt);
        boolean fresh = false;
        try {
            // the cache file counts as fresh for one hour
            fresh = file.canRead() && file.canWrite() && (System.currentTimeMillis() - file.lastModified() <= DateUtils.HOUR_IN_MILLIS);
        } catch(SecurityException e) {
            fresh = false;
        }
        if (fresh){
            cache.service.getFileStore().read(file.getAbsolutePath(), new CacheReadCallback(cache, list, callback, board));
        }
        return fresh;
    }

    /**
     * With a network, the fetch starts on the main handler; all begins as a copy of the database
     * list and fetched empty, both filled by FetchCallback.
     */
    static void loadAndRefresh(final ThreadCache cache, final BoardInfo board, List list, CacheCallback callback) {
        if (cache.service.isNetworkAvailable()) {
            ArrayList<ThreadInfo> all = new ArrayList<ThreadInfo>();
            ArrayList<ThreadInfo> fetched = new ArrayList<ThreadInfo>();
            all.addAll(list);
            board.fetchThreads(new FetchCallback(cache, callback, all, fetched, board, list))
                .start(cache.service.getMainHandler());
        } else {
            callback.onNetworkUnavailable();
        }
    }

    static void saveCache(final ThreadCache cache, final BoardInfo board, List list) {
        boolean useExt = TuboroidApplication.getStorageRoot(cache.service.getContext()) != null;
        File file = board.getCacheFile(cache.service.getContext(), useExt);
        // An empty fetch deletes the cache file instead of writing an empty one.
        if (list.size() == 0) {
            cache.service.getFileStore().delete(file.getAbsolutePath(), null);
        } else {
            cache.service.getFileStore().write(file.getAbsolutePath(), new ThreadListWriter(cache, list), false, true, true, null);
        }
    }

    /**
     * Flags threads whose sortOrder is 0 and that are not yet dropped, and saves only those newly
     * flagged, skipping the repository call when there are none.
     */
    static void markDropped(final ThreadCache cache, List list) {
        ArrayList<ThreadInfo> dropped = new ArrayList<ThreadInfo>();
        for (ThreadInfo thread : (List<ThreadInfo>) list) {
            if (thread.sortOrder == 0 && !thread.droppedFlg) {
                thread.droppedFlg = true;
                dropped.add(thread);
            }
        }
        if (dropped.size() > 0) {
            cache.service.getThreadListRepository().updateThreads(dropped, null);
        }
    }

    /**
     * onRefreshed(true) is sent in place of onFinish when a fetch returned nothing, and
     * onRefreshed(false) on a fetch error.
     */
    public static interface CacheCallback {
        void onNetworkUnavailable();

        void onRefreshed(boolean empty);

        void onPartial(List<ThreadInfo> list);

        void onComplete(List<ThreadInfo> list);

        void onFinish();
    }

    public static interface ThreadsCallback {
        void onThreads(ArrayList<ThreadInfo> list);
    }

    public ThreadCache(AppServices services) {
        service = services;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * force skips the cache file check, so a network fetch always follows the database read.
     */
    public void loadThreads(BoardInfo board, boolean force, CacheCallback callback) {
        service.getThreadListRepository().queryBoardThreads(board, new ThreadCursorCallback(this, force, board, callback));
    }

    /**
     * Threads that are dropped, whose id equals excludeId, or, with olderOnly set, whose id is
     * below excludeId are left out of scoring; skipCache plays the role of force in loadThreads.
     */
    public void findSimilar(final BoardInfo board, final long excludeId, final String title, final boolean skipCache, final boolean olderOnly, final CacheCallback callback) {
        final List<ThreadInfo> collected = new ArrayList<ThreadInfo>();
        ThreadCache.CacheCallback collector = new ThreadCache.CacheCallback() {
            @Override
            public void onPartial(List<ThreadInfo> scrap) {
                collected.addAll(scrap);
            }

            @Override
            public void onComplete(List<ThreadInfo> threads) {
                collected.addAll(threads);
            }

            @Override
            public void onFinish() {
                ThreadSimilarity similarity = new ThreadSimilarity();
                TreeSet<ScoredThread> topPicks = new TreeSet(new ScoreComparator(ThreadCache.this));
                int maxScore = 0;

                for (ThreadInfo thread : collected) {
                    if (!thread.droppedFlg && excludeId != thread.threadId && (!olderOnly || excludeId <= thread.threadId)) {
                        int score = similarity.score(title, thread.threadName);
                        if (score > maxScore) maxScore = score;
                        // Only scores above 13107 become candidates.
                        if (score > 13107) topPicks.add(new ScoredThread(thread, score));
                    }
                }

                // With a best score of 30000, olderOnly keeps scores of at least 24000 and
                // otherwise at least 15000; for a best of 50000 the non-olderOnly cut is capped at
                // 21845 instead of 25000.
                int threshold;
                if (topPicks.size() == 0) {
                    threshold = 0;
                } else {
                    int best = topPicks.first().score;
                    threshold = olderOnly ? best * 4 / 5 : Math.min(best / 2, 21845);
                }

                ArrayList<ThreadInfo> results = new ArrayList<ThreadInfo>();
                for (ScoredThread st : topPicks) {
                    if (st.score >= threshold) results.add(st.thread);
                }

                // Results arrive highest score first in a single onComplete, with no onPartial.
                callback.onComplete(results);
                callback.onFinish();
            }

            @Override
            public void onNetworkUnavailable() {
                callback.onNetworkUnavailable();
            }

            @Override
            public void onRefreshed(boolean success) {
                callback.onRefreshed(success);
            }
        };
        service.getThreadListRepository().queryBoardThreads(board, new ThreadCursorCallback(ThreadCache.this, skipCache, board, collector));
    }

    /**
     * Matches progress threads to snapshot threads by id; a repeated id in snapshot keeps the
     * later entry. Matches are updated in place, their dropped flag cleared, and saved in one
     * updateThreads call; unmatched progress threads are returned unchanged.
     */
    private List<ThreadInfo> mergeThreads(List<ThreadInfo> progress, List<ThreadInfo> snapshot) {
        ArrayList<ThreadInfo> unvisited = new ArrayList<ThreadInfo>();
        HashMap<Long, ThreadInfo> known = new HashMap<Long, ThreadInfo>();
        ArrayList<ThreadInfo> visited = new ArrayList<ThreadInfo>();

        for (ThreadInfo thread : snapshot) {
            known.put(thread.threadId, thread);
        }

        for (ThreadInfo thread : progress) {
            ThreadInfo match = known.get(thread.threadId);
            if (match != null) {
                match.droppedFlg = false;
                match.sortOrder  = thread.sortOrder;
                match.boardName  = thread.boardName;
                match.serverDef  = thread.serverDef;
                match.threadName = thread.threadName;
                // Stored 120 and fetched 150 give 30; it is computed before onlineCount is
                // overwritten.
                match.newOnlineCount = thread.onlineCount - match.onlineCount;
                match.onlineCount    = thread.onlineCount;
                match.onlineSpeedX10 = thread.onlineSpeedX10;
                visited.add(match);
            } else {
                unvisited.add(thread);
            }
        }

        service.getThreadListRepository().updateThreads(visited, null);
        return unvisited;
    }

    /**
     * Loads all stored threads of a board id; an error yields an empty list, and a null callback
     * is tolerated on both paths.
     */
    public void queryThreads(int boardId, ThreadsCallback callback) {
        service.getThreadListRepository().queryThreadsCursor(boardId, new AsyncDatabase.CursorCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                ArrayList<ThreadInfo> threads = new ArrayList<ThreadInfo>();
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    do {
                        threads.add(ThreadInfo.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (callback != null) callback.onThreads(threads);
            }

            @Override
            public void onError() {
                if (callback != null) callback.onThreads(new ArrayList<ThreadInfo>());
            }
        });
    }

    static class ScoredThread {
        final ThreadInfo thread;
        final int score;
        public ScoredThread(ThreadInfo thread, int score) {
            this.thread = thread;
            this.score = score;
        }
    }

    /**
     * Gives package classes such as FetchCallback access to the private mergeThreads.
     */
    static List<ThreadInfo> mergeWithCached(ThreadCache cache, List<ThreadInfo> fetched, List<ThreadInfo> cached) {
        return cache.mergeThreads(fetched, cached);
    }
}
