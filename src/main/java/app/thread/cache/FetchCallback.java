/*
 * Collects the results of a network fetch of a board's threads. Each loaded batch is stored raw
 * for the cache file, merged with the database threads, and reported as partial. When the fetch
 * ends, threads left unmatched are flagged as dropped, the raw results are saved on the cache's
 * executor, and the caller gets onRefreshed(true) if nothing arrived or onFinish otherwise.
 */
package app.thread.cache;

import loader.ThreadFetcher;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.util.List;

class FetchCallback implements ThreadFetcher.Listener {
	final ThreadCache cache;
	final ThreadCache.CacheCallback callback;
	final List threadList;
	final List fetchedList;
	final BoardInfo board;
	final List existingList;
	FetchCallback(ThreadCache cache, ThreadCache.CacheCallback callback, List threadList, List fetchedList, BoardInfo board, List existingList) {
		this.cache = cache;
		this.callback = callback;
		this.threadList = threadList;
		this.fetchedList = fetchedList;
		this.board = board;
		this.existingList = existingList;
	}

    @Override
    public void onLoaded(List<ThreadInfo> fetched) {
        // fetchedList keeps every raw batch for the file, while threadList grows by only the
        // threads the merge found new to the database.
        fetchedList.addAll(fetched);
        List merged = ThreadCache.mergeWithCached(cache, fetched, existingList);
        threadList.addAll(merged);
        callback.onPartial(merged);
    }

    @Override
    public void onError() {
        callback.onRefreshed(false);
    }

    @Override
    public void onFinish() {
        ThreadCache.markDropped(cache, threadList);
        final boolean wasEmpty = fetchedList.size() == 0;
        cache.executor.submit(new Runnable(){
            @Override
            public void run() {
            	ThreadCache.saveCache(cache, board, fetchedList);
            }
        });
        if (wasEmpty) {
            callback.onRefreshed(true);
        } else {
            callback.onFinish();
        }
    }
}
