/*
 * Turns the database rows of a board's threads into ThreadInfo objects and picks the next step.
 * With force set or a stale cache file, the rows go out through onComplete and a network refresh
 * starts. With a fresh file, isCacheFresh has already begun reading it and this callback does
 * nothing more. A database error skips the report and refreshes from an empty list.
 */
package app.thread.cache;

import android.database.Cursor;

import db.AsyncDatabase;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.util.ArrayList;

class ThreadCursorCallback implements AsyncDatabase.CursorCallback {
    final BoardInfo board;
    final boolean force;
    final ThreadCache.CacheCallback callback;
    final ThreadCache cache;

    ThreadCursorCallback(ThreadCache cache, boolean force, BoardInfo board, ThreadCache.CacheCallback callback) {
        this.cache = cache;
        this.force = force;
        this.board = board;
        this.callback = callback;
    }

    @Override
    public void onCursor(Cursor cursor) {
        ArrayList<ThreadInfo> cachedList = new ArrayList<ThreadInfo>();
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                cachedList.add(ThreadInfo.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (force || !ThreadCache.isCacheFresh(cache, board, cachedList, callback)) {
            callback.onComplete(cachedList);
            ThreadCache.loadAndRefresh(cache, board, cachedList, callback);
        }
    }

    @Override
    public void onError() {
        ThreadCache.loadAndRefresh(cache, board, new ArrayList<ThreadInfo>(), callback);
    }
}
