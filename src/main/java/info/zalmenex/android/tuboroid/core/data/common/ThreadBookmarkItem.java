/*
 * Wraps one thread as a bookmark entry. It is built from a thread object, which it copies, or from
 * a cursor row. It reports its kind as a thread and returns null for board and search. It uses the
 * thread's serverDef as its key and the thread URI as its path, and it leaves row binding to
 * ThreadInfo.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.database.Cursor;
import android.view.View;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;

public class ThreadBookmarkItem extends BookmarkItem {
    private ThreadInfo thread;


    public ThreadBookmarkItem(ThreadInfo thread) {
        // Keeps the object returned by copy() rather than the caller's instance.
        this.thread = thread.copy();
    }

    public ThreadBookmarkItem(Cursor c) {
        thread = ThreadInfo.fromCursor(c);
    }

    @Override
    public long getId() {
        // Every thread bookmark reports id 0.
        return 0;
    }

    @Override
    public boolean isBoard() {
        return false;
    }

    @Override
    public boolean isThread() {
        return true;
    }

    @Override
    public boolean isSearch() {
        return false;
    }

    @Override
    public BoardInfo getBoard() {
        return null;
    }

    @Override
    public ThreadInfo getThread() {
        return thread;
    }

    @Override
    public Find2chKeyInfo getSearchKey() {
        return null;
    }

    @Override
    public ThreadKey getKey() {
        // Two thread bookmarks have equal keys only when server, board id, timestamp and number
        // all match.
        return thread.serverDef;
    }

    @Override
    public String getPath() {
        return thread.getThreadUri();
    }

    @Override
    public View bindView(View view, ViewSettings viewSettings) {
        // Binding is delegated to ThreadInfo with null and false arguments. viewSettings is not
        // used, unlike the board bookmark, which applies its text size.
        thread.bindView(view, null, false);
        return view;
    }
}
