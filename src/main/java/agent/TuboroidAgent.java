/*
 * Acts as the app's single facade over the ThreadListRepository database worker, a thread-list
 * cache and a search ResultCache, turning UI requests into queued transactions whose callbacks run
 * off the UI thread. Reads build their answer inside runInTransaction and use a delivered flag, so
 * the callback fires once, with a fallback value if the transaction errors first. Writes go
 * through write, which runs done whether the work succeeds or fails. The bookmark update check
 * chains asynchronous steps: board reloads one at a time, then an optional message fetch per
 * active thread, each advanced by a guard that lets only the first completion move on. Filters are
 * cached in memory under filterLock after a blocking first read.
 */
package agent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.thread.ResultCache;
import app.thread.ResultFetcher;
import app.thread.cache.ThreadListRepository;

import core.EntryPoster;
import core.ThreadPoster;

import db.AsyncDatabase;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.BoardBookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.EmptyModel;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;
import info.zalmenex.android.tuboroid.core.data.common.ResponseData;
import info.zalmenex.android.tuboroid.core.data.common.SearchBookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;
import info.zalmenex.android.tuboroid.core.data.common.ThreadBookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.ThreadData;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.core.data.x2ch.BoardInfoTalk;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.ThreadInfoTalk;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleExpandableListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one service object of the app: boards, thread lists, messages, bookmarks, history, filters,
 * search and posting. Completions run on the database or file worker; callers post to the UI.
 */
public class TuboroidAgent extends cache.ThreadCache {
    public interface BookmarkListCallback {
        void onBookmarkListLoaded(ArrayList<BookmarkItem> list);
    }

    /**
     * Delivers a BoardInfo, the completed copy from getBoardInfo.
     */
    public interface ThreadLoadCallback {
        void onLoaded(BoardInfo board);
    }

    public interface ThreadInfoCallback {
        void onLoaded(ThreadInfo thread);
    }

    public interface HistoryListCallback {
        void onHistoryListLoaded(ArrayList<ThreadInfo> list);
    }

    /**
     * A filters row. kind 1 is an author key, kind 2 a body text, kind 3 one message
     * (boardId/threadId/number). type 1 hides the body, type 2 drops the row.
     */
    static class FilterRule {
        final int kind;
        final int type;
        /**
         * For kind 3, deleteMessage builds the value in the same form getFilterType compares
         * against, so the two must stay in step.
         */
        final String value;

        FilterRule(int kind, int type, String value) {
            this.kind = kind;
            this.type = type;
            this.value = value;
        }
    }

    /**
     * The body of a write, run on the database worker inside one transaction.
     */
    interface DbWork {
        void run(SQLiteDatabase db);
    }

    /**
     * The superclass is cache.ThreadCache, so the full package name keeps the two classes apart.
     */
    private final app.thread.cache.ThreadCache threadLists = new app.thread.cache.ThreadCache(this);
    final ResultCache results = new ResultCache(this);
    /**
     * Guards filters. getFilters, addFilter and getFilterType all take this lock.
     */
    private final Object filterLock = new Object();
    /**
     * null until the first getFilters call. After that it stays in memory and addFilter appends to
     * it.
     */
    private ArrayList<FilterRule> filters;

    public TuboroidAgent(TuboroidApplication app) {
        super(app);
    }

    /**
     * Runs work in one transaction, then done (which may be null); done also runs on failure.
     */
    private void write(final DbWork work, final Runnable done) {
        final ThreadListRepository repository = getThreadListRepository();
        repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
            @Override
            public void run() {
                work.run(repository.getDatabase());
                // done may be null. Filter methods such as addFilterKey pass null.
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onError() {
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /**
     * The order matches the "server=? AND board_id=? AND thread_id=?" clauses it is used with, and
     * threadId is bound as text, for example thread 123 becomes "123".
     */
    static String[] threadKeyArgs(ThreadInfo thread) {
        return new String[] { thread.serverDef.server, thread.serverDef.boardId, String.valueOf(thread.threadId) };
    }

    // ---- boards ----

    public void loadBoardList(String url, boolean fromNetwork, NSimpleExpandableListActivity.ExpandState state,
            ThreadListRepository.LoadCallback callback) {
        getThreadListRepository().loadBoardList(url, fromNetwork, state, callback);
    }

    /**
     * mode 1 merges (renamed boards keep their names), mode 2 replaces.
     */
    public void updateBoardList(String url, int mode, ThreadListRepository.LoadCallback callback) {
        // keepNames is a repository field read by the load that follows, and it stays set until
        // the next call. mode 1 gives true, and any other mode, for example 2, gives false.
        getThreadListRepository().keepNames = (mode == 1);
        // Always a network load with no expand state.
        loadBoardList(url, true, null, callback);
    }

    /**
     * Returns a board built from the URI at once. In the background the name is taken from the
     * board list, else from the boards row, and the bookmark flag from the row; then callback
     * (which may be null) gets the completed copy. force is not used.
     */
    public BoardInfo getBoardInfo(Uri uri, boolean force, final ThreadLoadCallback callback) {
        ThreadKey key = BoardInfoTalk.parseBoardUri(uri);
        // The thread part is zeroed (0, 0), so this key can be compared with the serverDef of
        // board list entries.
        final ThreadKey boardKey = new ThreadKey(key.server, key.boardId, 0, 0);
        // The returned placeholder has id 0 and an empty name. Only the callback's copy is
        // completed.
        final BoardInfo board = BoardInfo.create(0, key.boardId, "", boardKey);
        final ThreadListRepository repository = getThreadListRepository();
        repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
            // Set just before the callback, so onError cannot deliver a second time once the
            // callback has run.
            boolean delivered = false;

            @Override
            public void run() {
                // Works on a copy, so the worker never changes the object already returned to the
                // caller.
                BoardInfo full = board.copy();
                boolean named = false;
                List<BoardInfo> known = repository.boards;
                if (known != null) {
                    for (BoardInfo entry : known) {
                        // The first matching board list entry wins, and its name takes priority
                        // over the row's.
                        if (entry.serverDef.equals(boardKey)) {
                            full.boardName = entry.boardName;
                            full.boardCategory = entry.boardCategory;
                            named = true;
                            break;
                        }
                    }
                }
                Cursor c = repository.getDatabase().rawQuery(
                        "SELECT board_name, board_category, bookmark_flg FROM boards WHERE server=? AND board_id=?",
                        new String[] { boardKey.server, boardKey.boardId });
                if (c.moveToFirst()) {
                    // The row's name is used only when the list gave none and the row's name is
                    // not null. The category comes along with it.
                    if (!named && !c.isNull(0)) {
                        full.boardName = c.getString(0);
                        full.boardCategory = c.getString(1);
                    }
                    // When a row exists, the flag always comes from it. With no row, the flag
                    // keeps the value set by create.
                    full.bookmarkFlg = c.getInt(2) != 0;
                }
                c.close();
                delivered = true;
                if (callback != null) {
                    callback.onLoaded(full);
                }
            }

            @Override
            public void onError() {
                if (!delivered && callback != null) {
                    // On failure the caller gets a fresh copy of the placeholder, which still has
                    // an empty name.
                    callback.onLoaded(board.copy());
                }
            }
        });
        return board;
    }

    /**
     * Renames: rewrites the board list file, then the boards row.
     */
    public void updateBoard(BoardInfo board, Runnable done) {
        getThreadListRepository().saveBoard(board, done);
    }

    public void deleteBoard(BoardInfo board, Runnable done) {
        getThreadListRepository().deleteBoard(board, done);
    }

    /**
     * kind is not used.
     */
    public void addBookmark(BoardInfo board, int kind, Runnable done) {
        // The caller's object is left unchanged. Only the stored row gets the new flag.
        BoardInfo copy = board.copy();
        copy.bookmarkFlg = true;
        getThreadListRepository().updateBoard(copy, new AsyncDatabase.RunnableCallback(done));
    }

    public void removeBookmark(BoardInfo board, Runnable done) {
        BoardInfo copy = board.copy();
        copy.bookmarkFlg = false;
        getThreadListRepository().updateBoard(copy, new AsyncDatabase.RunnableCallback(done));
    }

    public void updateBoardBookmark(BoardInfo board, Runnable done) {
        // Writes the board exactly as given, including whatever bookmarkFlg it carries.
        getThreadListRepository().updateBoard(board, new AsyncDatabase.RunnableCallback(done));
    }

    // ---- thread lists ----

    public void reloadThreadList(BoardInfo board, boolean force, app.thread.cache.ThreadCache.CacheCallback callback) {
        // checkBookmarkUpdates relies on this call's callbacks to move on to the next board.
        threadLists.loadThreads(board, force, callback);
    }

    public void findSimilarThreads(BoardInfo board, long excludeId, String title, boolean skipCache, boolean olderOnly,
            app.thread.cache.ThreadCache.CacheCallback callback) {
        threadLists.findSimilar(board, excludeId, title, skipCache, olderOnly, callback);
    }

    // ---- threads ----

    /**
     * Returns a thread built from the URI at once, then fills it from its threads row, if there
     * is one, and calls callback (which may be null).
     */
    public ThreadInfo getThreadInfo(Uri uri, String maybeName, int maybeCount, final ThreadInfoCallback callback) {
        ThreadKey key = BoardInfoTalk.parseBoardUri(uri);
        // Seeded from the URI and the caller's maybeName and maybeCount. A row found below
        // overrides the fields it copies.
        final ThreadInfo thread = new ThreadInfoTalk("", new ThreadKey(key.server, key.boardId, 0, 0), 0, key.timestamp,
                maybeName, maybeCount, 0);
        final ThreadListRepository repository = getThreadListRepository();
        repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
            boolean delivered = false;

            @Override
            public void run() {
                // The row is looked up by threadKeyArgs, that is by the new object's serverDef and
                // threadId.
                Cursor c = repository.getDatabase().rawQuery(
                        "SELECT * FROM threads WHERE server=? AND board_id=? AND thread_id=?", threadKeyArgs(thread));
                if (c.moveToFirst()) {
                    ThreadInfo row = ThreadInfo.fromCursor(c);
                    // Names are copied only when non-null, so a row without them keeps the seeded
                    // values. Counts and flags are always copied.
                    if (row.threadName != null) {
                        thread.threadName = row.threadName;
                    }
                    if (row.boardName != null) {
                        thread.boardName = row.boardName;
                    }
                    thread.onlineCount = row.onlineCount;
                    thread.onlineSpeedX10 = row.onlineSpeedX10;
                    thread.newOnlineCount = row.newOnlineCount;
                    thread.readCount = row.readCount;
                    thread.workingCacheCount = row.workingCacheCount;
                    thread.bookmarkFlg = row.bookmarkFlg;
                    thread.droppedFlg = row.droppedFlg;
                }
                c.close();
                delivered = true;
                if (callback != null) {
                    // Unlike getBoardInfo, this passes the same object the method returned, so the
                    // caller's reference is filled in from the worker thread.
                    callback.onLoaded(thread);
                }
            }

            @Override
            public void onError() {
                if (!delivered && callback != null) {
                    callback.onLoaded(thread);
                }
            }
        });
        return thread;
    }

    public void updateThreadInfo(ThreadInfo thread, Runnable done) {
        getThreadListRepository().saveThread(thread, new AsyncDatabase.RunnableCallback(done));
    }

    /**
     * Drops the thread's messages and writes its row (only if it exists).
     */
    public void deleteThreadCache(ThreadInfo thread, Runnable done) {
        // deleteMessages runs on the calling thread before the row update is queued.
        deleteMessages(thread);
        ArrayList<ThreadInfo> list = new ArrayList<ThreadInfo>();
        list.add(thread);
        getThreadListRepository().updateThreads(list, new AsyncDatabase.RunnableCallback(done));
    }

    public void updateThreadBookmark(ThreadInfo thread, Runnable done) {
        getThreadListRepository().saveThread(thread, new AsyncDatabase.RunnableCallback(done));
    }

    /**
     * Deletes the threads' rows, message files and memory entries.
     */
    public void deleteThreads(ArrayList<ThreadInfo> list, Runnable done) {
        // A copy, so later changes to the caller's list do not affect the queued delete.
        final ArrayList<ThreadInfo> threads = new ArrayList<ThreadInfo>(list);
        for (ThreadInfo thread : threads) {
            deleteMessages(thread);
        }
        write(new DbWork() {
            @Override
            public void run(SQLiteDatabase db) {
                for (ThreadInfo thread : threads) {
                    // One delete per thread, all inside the same transaction.
                    db.delete("threads", "server=? AND board_id=? AND thread_id=?", threadKeyArgs(thread));
                }
            }
        }, done);
    }

    /**
     * order 0 is the last access first, 1 the newest thread first.
     */
    public void fetchHistoryList(int order, final HistoryListCallback callback) {
        // Only threads with cached or read messages count as history. Any order other than 1, for
        // example 5, sorts by access_time DESC, and the SQL is built from fixed strings only.
        final String sql = "SELECT * FROM threads WHERE working_cache_count>0 OR read_count>0 ORDER BY "
                + (order == 1 ? "thread_id DESC" : "access_time DESC");
        final ThreadListRepository repository = getThreadListRepository();
        repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
            boolean delivered = false;

            @Override
            public void run() {
                ArrayList<ThreadInfo> list = new ArrayList<ThreadInfo>();
                Cursor c = repository.getDatabase().rawQuery(sql, null);
                while (c.moveToNext()) {
                    list.add(ThreadInfo.fromCursor(c));
                }
                c.close();
                delivered = true;
                // callback is called without a null check, so it must not be null.
                callback.onHistoryListLoaded(list);
            }

            @Override
            public void onError() {
                if (!delivered) {
                    // If the transaction fails before delivery, the caller still gets an empty
                    // list.
                    callback.onHistoryListLoaded(new ArrayList<ThreadInfo>());
                }
            }
        });
    }

    // ---- bookmarks ----

    /**
     * The bookmarked boards, threads and search keys, in one list ordered by bookmark_order.
     */
    public void fetchBookmarkList(final BookmarkListCallback callback) {
        final ThreadListRepository repository = getThreadListRepository();
        repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
            boolean delivered = false;

            @Override
            public void run() {
                SQLiteDatabase db = repository.getDatabase();
                // Each entry pairs a row's bookmark_order with its item, so rows from the three
                // tables can be merged into one order.
                final ArrayList<Object[]> entries = new ArrayList<Object[]>();
                Cursor c = db.rawQuery("SELECT * FROM boards WHERE bookmark_flg=1 ORDER BY bookmark_order", null);
                while (c.moveToNext()) {
                    entries.add(new Object[] { c.getInt(c.getColumnIndexOrThrow("bookmark_order")), new BoardBookmarkItem(c) });
                }
                c.close();
                c = db.rawQuery("SELECT * FROM threads WHERE bookmark_flg=1 ORDER BY bookmark_order", null);
                while (c.moveToNext()) {
                    entries.add(new Object[] { c.getInt(c.getColumnIndexOrThrow("bookmark_order")), new ThreadBookmarkItem(c) });
                }
                c.close();
                c = db.rawQuery("SELECT * FROM search_keys WHERE bookmark_flg=1 ORDER BY bookmark_order", null);
                while (c.moveToNext()) {
                    entries.add(new Object[] { c.getInt(c.getColumnIndexOrThrow("bookmark_order")), new SearchBookmarkItem(c) });
                }
                c.close();
                // A stable sort, so equal orders keep boards, threads, searches in that order.
                Collections.sort(entries, new Comparator<Object[]>() {
                    @Override
                    public int compare(Object[] a, Object[] b) {
                        // For example, a board with order 2, a thread with 0 and a search with 1
                        // come out as thread, search, board.
                        return Integer.compare((Integer) a[0], (Integer) b[0]);
                    }
                });
                ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
                for (Object[] entry : entries) {
                    items.add((BookmarkItem) entry[1]);
                }
                delivered = true;
                callback.onBookmarkListLoaded(items);
            }

            @Override
            public void onError() {
                if (!delivered) {
                    callback.onBookmarkListLoaded(new ArrayList<BookmarkItem>());
                }
            }
        });
    }

    /**
     * Updates the row behind a bookmark item, found by its kind's key.
     */
    static void updateBookmarkRow(SQLiteDatabase db, BookmarkItem item, ContentValues values) {
        // At most one branch applies. An item of none of the three kinds leaves every table
        // untouched.
        if (item.isBoard()) {
            BoardInfo board = item.getBoard();
            db.update("boards", values, "server=? AND board_id=?",
                    new String[] { board.serverDef.server, board.serverDef.boardId });
        } else if (item.isThread()) {
            db.update("threads", values, "server=? AND board_id=? AND thread_id=?", threadKeyArgs(item.getThread()));
        } else if (item.isSearch()) {
            // Search keys are identified by keyword alone.
            db.update("search_keys", values, "keyword=?", new String[] { item.getSearchKey().keyword });
        }
    }

    /**
     * Stores each item's index as its bookmark_order. done may be null.
     */
    public void saveBookmarkOrder(ArrayList<BookmarkItem> list, Runnable done) {
        // A copy, so later edits to the caller's list do not change what is written.
        final ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>(list);
        write(new DbWork() {
            @Override
            public void run(SQLiteDatabase db) {
                for (int i = 0; i < items.size(); i++) {
                    ContentValues values = new ContentValues();
                    // The first item gets order 0. Rows not in the list keep their old
                    // bookmark_order.
                    values.put("bookmark_order", i);
                    updateBookmarkRow(db, items.get(i), values);
                }
            }
        }, done);
    }

    /**
     * Clears the bookmark flag of each item. done may be null.
     */
    public void deleteBookmarks(ArrayList<BookmarkItem> list, Runnable done) {
        final ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>(list);
        write(new DbWork() {
            @Override
            public void run(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                // Only the flag is cleared. bookmark_order stays as it was.
                values.put("bookmark_flg", 0);
                for (BookmarkItem item : items) {
                    updateBookmarkRow(db, item, values);
                }
            }
        }, done);
    }

    /**
     * Upserts the search_keys row by keyword. A flag turning on puts the key last in the bookmark
     * order.
     */
    public void updateSearchKeyBookmark(final Find2chKeyInfo key, Runnable done) {
        // The fields are read now, on the caller's thread, so later edits to key do not change
        // what is written.
        final String keyword = key.keyword;
        final String keywordUri = key.keywordUri;
        final int prevTime = key.prevTime;
        final int hitCount = key.hitCount;
        final boolean bookmark = key.isBookmark;
        write(new DbWork() {
            @Override
            public void run(SQLiteDatabase db) {
                String[] args = { keyword };
                Cursor c = db.rawQuery("SELECT bookmark_flg FROM search_keys WHERE keyword=?", args);
                boolean exists = c.moveToFirst();
                // A missing row counts as not bookmarked.
                boolean wasBookmarked = exists && c.getInt(0) != 0;
                c.close();
                ContentValues values = new ContentValues();
                values.put("keyword_uri", keywordUri);
                values.put("prev_time", prevTime);
                values.put("hit_count", hitCount);
                values.put("bookmark_flg", bookmark ? 1 : 0);
                // A new order is assigned only when the flag goes from off to on. An already
                // bookmarked key keeps its place, and clearing the flag keeps the old order value.
                if (bookmark && !wasBookmarked) {
                    values.put("bookmark_order", ThreadListRepository.nextBookmarkOrder(db));
                }
                if (exists) {
                    db.update("search_keys", values, "keyword=?", args);
                } else {
                    // Only an insert needs the keyword column, since the update matches on it.
                    values.put("keyword", keyword);
                    db.insertOrThrow("search_keys", null, values);
                }
            }
        }, done);
    }

    /**
     * Reloads the thread list of every board that has a bookmarked thread, one board after
     * another, which updates the stored counts. With withEntries it then loads and saves the
     * messages of every bookmarked thread that has unread messages. done runs once, at the end.
     */
    public void checkBookmarkUpdates(final boolean withEntries, final Runnable done) {
        fetchBookmarkList(new BookmarkListCallback() {
            @Override
            public void onBookmarkListLoaded(ArrayList<BookmarkItem> items) {
                // A board in the board list is used as it is, so the reload keeps its name.
                HashMap<ThreadKey, BoardInfo> known = new HashMap<ThreadKey, BoardInfo>();
                List<BoardInfo> list = getThreadListRepository().boards;
                if (list != null) {
                    for (BoardInfo board : list) {
                        known.put(board.serverDef, board);
                    }
                }
                // Insertion-ordered, so boards are reloaded in the order their first bookmarked
                // thread appears, and several threads on one board give one entry.
                LinkedHashMap<ThreadKey, BoardInfo> boards = new LinkedHashMap<ThreadKey, BoardInfo>();
                for (BookmarkItem item : items) {
                    if (!item.isThread()) {
                        continue;
                    }
                    ThreadInfo thread = item.getThread();
                    // The thread part is zeroed so all threads of one board share a key.
                    ThreadKey key = new ThreadKey(thread.serverDef.server, thread.serverDef.boardId, 0, 0);
                    if (!boards.containsKey(key)) {
                        BoardInfo board = known.get(key);
                        // A board missing from the board list is built with id 0 and named from
                        // the thread's boardName.
                        boards.put(key, board != null ? board : BoardInfo.create(0, thread.boardName, "", key));
                    }
                }
                // Starts the chain at index 0. With no thread bookmarks it goes straight to the
                // end step.
                reloadBoardsInTurn(new ArrayList<BoardInfo>(boards.values()), 0, withEntries, done);
            }
        });
    }

    void reloadBoardsInTurn(final List<BoardInfo> boards, final int index, final boolean withEntries, final Runnable done) {
        if (index >= boards.size()) {
            if (!withEntries) {
                if (done != null) {
                    done.run();
                }
                return;
            }
            // Read again, so the counts are the ones the reloads just stored.
            fetchBookmarkList(new BookmarkListCallback() {
                @Override
                public void onBookmarkListLoaded(ArrayList<BookmarkItem> items) {
                    ArrayList<ThreadInfo> active = new ArrayList<ThreadInfo>();
                    for (BookmarkItem item : items) {
                        // Only active thread bookmarks have their messages loaded.
                        if (item.isThread() && item.getThread().isActive()) {
                            active.add(item.getThread());
                        }
                    }
                    loadEntriesInTurn(active, 0, done);
                }
            });
            return;
        }
        // A reload can report through onNetworkUnavailable, onRefreshed and onFinish. The flag
        // lets only the first of these advance, so each board is reloaded once and the chain never
        // forks.
        final AtomicBoolean ended = new AtomicBoolean(false);
        final Runnable next = new Runnable() {
            @Override
            public void run() {
                if (ended.compareAndSet(false, true)) {
                    reloadBoardsInTurn(boards, index + 1, withEntries, done);
                }
            }
        };
        // force is true, so every board is fetched again rather than served from the cache.
        reloadThreadList(boards.get(index), true, new app.thread.cache.ThreadCache.CacheCallback() {
            @Override
            public void onNetworkUnavailable() {
                next.run();
            }

            @Override
            public void onRefreshed(boolean empty) {
                next.run();
            }

            // The lists are ignored. Only a completion signal matters here.
            @Override
            public void onPartial(List<ThreadInfo> list) {
            }

            @Override
            public void onComplete(List<ThreadInfo> list) {
            }

            @Override
            public void onFinish() {
                next.run();
            }
        });
    }

    void loadEntriesInTurn(final List<ThreadInfo> threads, final int index, final Runnable done) {
        if (index >= threads.size()) {
            if (done != null) {
                done.run();
            }
            return;
        }
        final ThreadInfo thread = threads.get(index);
        final AtomicBoolean ended = new AtomicBoolean(false);
        final Runnable next = new Runnable() {
            @Override
            public void run() {
                if (ended.compareAndSet(false, true)) {
                    loadEntriesInTurn(threads, index + 1, done);
                }
            }
        };
        loadMessages(thread, true, new Listener() {
            // Messages gathered from append and prepend calls, emptied on onListCleared. Every
            // method that touches the list synchronizes on the listener, as the save in
            // onFetchFinished does.
            final ArrayList<MessageInfo> collected = new ArrayList<MessageInfo>();
            ThreadInfo fetched = thread;

            @Override
            public synchronized void onThreadFetched(ThreadInfo info, boolean append) {
                // The latest thread info, saved together with the messages.
                fetched = info;
            }

            @Override
            public void onFetchFinished() {
                synchronized (this) {
                    // Saves under the listener's lock, so no append or clear runs during the save.
                    saveMessages(fetched, collected);
                }
                next.run();
            }

            @Override
            public void onLoadingState(boolean loading) {
                // onLoadingState, onLoadingStart and onFetchFinished each advance to the next
                // thread, whichever comes first. A later onFetchFinished still saves, since the
                // guard covers only the advance.
                next.run();
            }

            @Override
            public synchronized void onListCleared() {
                collected.clear();
            }

            @Override
            public void onThreadLoaded(ThreadInfo info) {
            }

            @Override
            public void onLoadingStart(EmptyModel model, boolean reloading) {
                next.run();
            }

            @Override
            public void onMessageInfoListFetchStarted(ThreadInfo info) {
            }

            @Override
            public void onProgress(boolean show) {
            }

            @Override
            public synchronized void onMessagesAppended(List<MessageInfo> list) {
                collected.addAll(list);
            }

            @Override
            public synchronized void onMessagesPrepended(List<MessageInfo> list) {
                collected.addAll(list);
            }
        });
    }

    // ---- filters ----

    /**
     * The filter list, read from the filters table on first use. The read waits for the database
     * worker, so this must not be called from that worker.
     */
    private ArrayList<FilterRule> getFilters() {
        // The lock is held during the wait, so addFilter and getFilterType block until the first
        // read ends.
        synchronized (filterLock) {
            if (filters == null) {
                final ArrayList<FilterRule> loaded = new ArrayList<FilterRule>();
                final CountDownLatch latch = new CountDownLatch(1);
                final ThreadListRepository repository = getThreadListRepository();
                repository.runInTransaction(new AsyncDatabase.TransactionCallback() {
                    @Override
                    public void run() {
                        // Ordered by _id, the order getFilterType walks.
                        Cursor c = repository.getDatabase().rawQuery("SELECT kind, type, value FROM filters ORDER BY _id", null);
                        while (c.moveToNext()) {
                            loaded.add(new FilterRule(c.getInt(0), c.getInt(1), c.getString(2)));
                        }
                        c.close();
                        latch.countDown();
                    }

                    @Override
                    public void onError() {
                        // The latch is released on error too, so the wait always ends, and
                        // whatever was read, even nothing, is cached.
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and goes on to cache the rules read so far.
                    Thread.currentThread().interrupt();
                }
                // Cached even when empty, so the table is not read again.
                filters = loaded;
            }
            return filters;
        }
    }

    /**
     * Stores a filter row and adds it to the loaded list. An empty value would match every
     * message, so it is not stored.
     */
    private void addFilter(final int kind, final int type, final String value, Runnable done) {
        if (value == null || value.length() == 0) {
            if (done != null) {
                done.run();
            }
            return;
        }
        synchronized (filterLock) {
            // Before the first read, the row is picked up by that read instead.
            if (filters != null) {
                // The in-memory rule is added before the row is written, so it takes effect at
                // once even if the insert fails.
                filters.add(new FilterRule(kind, type, value));
            }
        }
        write(new DbWork() {
            @Override
            public void run(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("kind", kind);
                values.put("type", type);
                values.put("value", value);
                db.insertOrThrow("filters", null, values);
            }
        }, done);
    }

    /**
     * type 1 hides the body of messages by this author, type 2 drops them.
     */
    public void addFilterKey(String key, int type) {
        // Kind 1 is an author filter.
        addFilter(1, type, key, null);
    }

    /**
     * Hides the body of messages containing text. scope is stored, not interpreted.
     */
    public void addFilterText(String text, int scope) {
        addFilter(2, scope, text, null);
    }

    public void deleteMessage(ThreadInfo thread, MessageInfo message, boolean transparent, Runnable done) {
        // The value has the form boardId/threadId/number, for example board b, thread 123, message
        // 5 gives "b/123/5". transparent chooses type 2 (drop the row), otherwise type 1.
        addFilter(3, transparent ? 2 : 1, thread.serverDef.boardId + "/" + thread.threadId + "/" + message.number, done);
    }

    /**
     * 0 shows the message, 1 keeps its number but hides the body, 2 drops the row. The first
     * matching filter, in the order they were added, decides.
     */
    public int getFilterType(ThreadInfo thread, MessageInfo message) {
        synchronized (filterLock) {
            // getFilters may wait on the database worker on first use, so this method carries the
            // same rule about not calling from that worker. Taking filterLock again inside
            // getFilters is allowed because Java monitors are reentrant.
            for (FilterRule rule : getFilters()) {
                switch (rule.kind) {
                case 1:
                    // An author rule matches when the header contains the value or the name equals
                    // it exactly.
                    if ((message.header != null && message.header.contains(rule.value)) || rule.value.equals(message.name)) {
                        return rule.type;
                    }
                    break;
                case 2:
                    if (message.body != null && message.body.contains(rule.value)) {
                        // A body match always returns 1, whatever type was stored for the rule.
                        return 1;
                    }
                    break;
                case 3:
                    // Builds the same key string that deleteMessage stored.
                    if (rule.value.equals(thread.serverDef.boardId + "/" + thread.threadId + "/" + message.number)) {
                        return rule.type;
                    }
                    break;
                }
            }
        }
        // No rule matched, so the message is shown.
        return 0;
    }

    // ---- search and posting ----

    /**
     * May return null, when the result came from the cache.
     */
    public ResultFetcher searchThreads(String query, boolean force, ResultFetcher.FetchListener listener) {
        return results.loadResults(query, 0, force, listener);
    }

    public void postEntry(ThreadInfo thread, ThreadData data, ServerConfig config, String sid, EntryPoster.PostListener listener) {
        // The thread supplies its own sender, which is given this agent.
        thread.createSender(this).startPost(thread, data, config, sid, listener);
    }

    public void postThread(BoardInfo board, ResponseData data, ServerConfig config, String sid, ThreadPoster.PostListener listener) {
        board.createThreadPoster(this).startPost(board, data, config, sid, listener);
    }
}
