/*
 * Receives the reader for a board's thread cache file. Without a reader, only the database threads
 * are delivered, as a copy, through onComplete, an empty onPartial and then onFinish. With a
 * reader, parsing and merging are left to ThreadCache.readCache, which ends with the same three
 * calls.
 */
package app.thread.cache;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import store.FileStore;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

class CacheReadCallback implements FileStore.ReadCallback {
    final ThreadCache cache;
    final List list;
    final ThreadCache.CacheCallback callback;
    final BoardInfo board;
    CacheReadCallback(ThreadCache cache, List list, ThreadCache.CacheCallback callback, BoardInfo board) {
        this.cache = cache;
        this.list = list;
        this.callback = callback;
        this.board = board;
    }

	@Override
	public void onReader(BufferedReader reader) {
        if (reader == null) {
            ArrayList<ThreadInfo> complete = new ArrayList<ThreadInfo>();
            complete.addAll(list);
            callback.onComplete(complete);
            callback.onPartial(new ArrayList<ThreadInfo>());
            callback.onFinish();
        } else {
            ThreadCache.readCache(cache, board, list, reader, callback);
        }
	}
}
