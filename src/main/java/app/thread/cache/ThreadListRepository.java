/*
 * Keeps the app's SQLite tables and its tab-separated board list. Board and thread rows are
 * upserted by their key columns with a select followed by an update or insert, and a newly
 * bookmarked board or thread takes the next place in one bookmark order shared by boards, threads
 * and search_keys. A board list load starts in loadBoardList, which sets loading, sourceUrl and
 * expandState and wraps the caller's callback. retryBoards then reads the network parser or the
 * board file, and the static parseBoards and deliverBoards helpers store the result in boards and
 * group it by category. clearLoading lets the next load start, and saveBoard and deleteBoard edit
 * the shared boards list and rewrite the file.
 */
package app.thread.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.board.parser.HtmlBoardListParser;
import app.board.parser.JsonBoardListParser;

import db.AsyncDatabase;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleExpandableListActivity;

import store.FileStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database (tuboroid.db) and the board list. Every query runs in runInTransaction on the
 * database worker, and callbacks are called there. The board list lives in the text file
 * boards.txt, one "name\tcategory\tserver\tboardId" line per board.
 */
public class ThreadListRepository extends AsyncDatabase {
    static final String DB_NAME = "tuboroid.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it sends an
     * existing database to onUpgrade, which leaves the tables as they are.
     */
    static final int DB_VERSION = 1;
    static final String BOARD_FILE = "boards.txt";

    /**
     * The UNIQUE keys (server, board_id) and (server, board_id, thread_id) back the
     * select-then-write in updateBoard and writeThread, where insertOrThrow would fail on a
     * duplicate key. The bookmark_flg and bookmark_order columns of boards, threads and
     * search_keys feed nextBookmarkOrder. onCreate runs these statements in array order.
     */
    static final String[] SCHEMA = {
        "CREATE TABLE boards (_id INTEGER PRIMARY KEY AUTOINCREMENT, server TEXT NOT NULL, board_id TEXT NOT NULL,"
                + " board_name TEXT, board_category TEXT, bookmark_flg INTEGER NOT NULL DEFAULT 0,"
                + " bookmark_order INTEGER NOT NULL DEFAULT 0, UNIQUE(server, board_id))",
        "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, server TEXT NOT NULL, board_id TEXT NOT NULL,"
                + " thread_id INTEGER NOT NULL, thread_name TEXT, board_name TEXT, online_count INTEGER DEFAULT 0,"
                + " online_speed_x10 INTEGER DEFAULT 0, new_online_count INTEGER DEFAULT 0, read_count INTEGER DEFAULT 0,"
                + " working_cache_count INTEGER DEFAULT 0, bookmark_flg INTEGER DEFAULT 0, bookmark_order INTEGER DEFAULT 0,"
                + " dropped_flg INTEGER DEFAULT 0, access_time INTEGER DEFAULT 0, UNIQUE(server, board_id, thread_id))",
        "CREATE TABLE search_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT NOT NULL UNIQUE, keyword_uri TEXT,"
                + " prev_time INTEGER DEFAULT 0, hit_count INTEGER DEFAULT 0, bookmark_flg INTEGER DEFAULT 0,"
                + " bookmark_order INTEGER DEFAULT 0)",
        "CREATE TABLE filters (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER NOT NULL, type INTEGER NOT NULL,"
                + " value TEXT NOT NULL)",
    };

    /**
     * Receives the parsed or read list, or null when the file is missing or, per parseBoards, when
     * the network parse failed.
     */
    public interface BoardsCallback {
        void onBoardsLoaded(List<BoardInfo> boards);
    }

    public interface LoadCallback {
        void onComplete();

        /**
         * titles and lists are parallel: lists.get(i) holds the boards of category titles.get(i),
         * and state is the expandState given to loadBoardList.
         */
        void onDataLoaded(ArrayList<String> titles, ArrayList<ArrayList<BoardInfo>> lists,
                NSimpleExpandableListActivity.ExpandState state);

        void onFailure();
    }

    /**
     * Supplies the context, the main-thread handler and the file store used for the board file.
     */
    final AppServices service;
    /**
     * Set by loadBoardList and cleared only by clearLoading; while it is true, further
     * loadBoardList calls return without calling their callback.
     */
    volatile boolean loading;
    /**
     * Read by retryBoards when loading from the network.
     */
    String sourceUrl;
    /**
     * Set by the agent for a merge update: the next parsed list keeps the names of known boards.
     */
    public boolean keepNames;
    /**
     * Handed back unchanged in onDataLoaded.
     */
    NSimpleExpandableListActivity.ExpandState expandState;
    /**
     * The last board list loaded, read by the agent to name a board.
     */
    public volatile List<BoardInfo> boards;

    public ThreadListRepository(AppServices services) {
        super(services.getContext());
        service = services;
        // The database is opened right away, so the tables exist before any query is queued.
        open();
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context c) {
        return new SQLiteOpenHelper(c, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created.
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Version 1 is the only schema, so there is nothing to migrate.
            }
        };
    }

    // ---- database ----

    /**
     * Upserts the boards row by (server, board_id) with name, category and bookmark flag. A flag
     * turning on puts the board last in the bookmark order.
     */
    public void updateBoard(final BoardInfo board, final TransactionCallback callback) {
        runInTransaction(new TransactionCallback() {
            @Override
            public void run() {
                SQLiteDatabase db = getDatabase();
                String[] key = { board.serverDef.server, board.serverDef.boardId };
                // The old flag is read first to decide both update versus insert and whether the
                // bookmark is newly turned on.
                Cursor c = db.rawQuery("SELECT bookmark_flg FROM boards WHERE server=? AND board_id=?", key);
                boolean exists = c.moveToFirst();
                boolean wasBookmarked = exists && c.getInt(0) != 0;
                c.close();
                ContentValues values = new ContentValues();
                values.put("board_name", board.boardName);
                values.put("board_category", board.boardCategory);
                values.put("bookmark_flg", board.bookmarkFlg ? 1 : 0);
                // A board already bookmarked keeps its order; turning the flag off leaves
                // bookmark_order out of values, so the stored order stays in the row.
                if (board.bookmarkFlg && !wasBookmarked) {
                    values.put("bookmark_order", nextBookmarkOrder(db));
                }
                // Key columns are added only for an insert, since the update already matches on
                // them.
                if (exists) {
                    db.update("boards", values, "server=? AND board_id=?", key);
                } else {
                    values.put("server", board.serverDef.server);
                    values.put("board_id", board.serverDef.boardId);
                    db.insertOrThrow("boards", null, values);
                }
                // The callback runs inside this same run on the worker, after the row has been
                // written.
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Writes every persisted field of the threads that already have a row; no row is created.
     * callback may be null.
     */
    public void updateThreads(List<ThreadInfo> threads, final TransactionCallback callback) {
        // A shallow copy is taken on the caller's thread, so later adds or removes on threads do
        // not change the queued work; the ThreadInfo objects themselves are shared.
        final ArrayList<ThreadInfo> list = new ArrayList<ThreadInfo>(threads);
        runInTransaction(new TransactionCallback() {
            @Override
            public void run() {
                for (ThreadInfo thread : list) {
                    // insert and stamp are false: threads without a row are skipped and
                    // access_time is not touched.
                    writeThread(getDatabase(), thread, false, false);
                }
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Inserts the row if it is missing, then writes every persisted field and stamps access_time.
     * callback may be null.
     */
    public void saveThread(final ThreadInfo thread, final TransactionCallback callback) {
        runInTransaction(new TransactionCallback() {
            @Override
            public void run() {
                // Both true: a missing row is created and access_time records this save.
                writeThread(getDatabase(), thread, true, true);
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Matches threads by the board's server and board_id, whether or not a boards row exists.
     */
    public void queryBoardThreads(BoardInfo board, CursorCallback callback) {
        queryCursor("SELECT * FROM threads WHERE server=? AND board_id=?",
                new String[] { board.serverDef.server, board.serverDef.boardId }, callback);
    }

    /**
     * Matches by boards._id through the join, so a board with no boards row gives an empty cursor.
     */
    public void queryThreadsCursor(int boardId, CursorCallback callback) {
        queryCursor("SELECT t.* FROM threads t JOIN boards b USING(server, board_id) WHERE b._id=?",
                new String[] { String.valueOf(boardId) }, callback);
    }

    /**
     * onError is sent only while the cursor has not been handed over, so a failure inside
     * onCursor does not start a second delivery.
     */
    private void queryCursor(final String sql, final String[] args, final CursorCallback callback) {
        runInTransaction(new TransactionCallback() {
            // Lives in this anonymous callback, so each query has its own flag.
            boolean delivered = false;

            @Override
            public void run() {
                // The cursor is handed to onCursor and never closed here; closing it falls to the
                // callback.
                Cursor cursor = getDatabase().rawQuery(sql, args);
                delivered = true;
                callback.onCursor(cursor);
            }

            @Override
            public void onError() {
                if (!delivered) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Writes the thread's row. Without insert a missing row is left missing; with stamp,
     * access_time is set to now. A bookmark flag turning on puts the thread last in the bookmark
     * order.
     */
    static void writeThread(SQLiteDatabase db, ThreadInfo thread, boolean insert, boolean stamp) {
        // threadId is passed as text, matching how the other key columns are bound.
        String[] key = { thread.serverDef.server, thread.serverDef.boardId, String.valueOf(thread.threadId) };
        Cursor c = db.rawQuery("SELECT bookmark_flg FROM threads WHERE server=? AND board_id=? AND thread_id=?", key);
        boolean exists = c.moveToFirst();
        boolean wasBookmarked = exists && c.getInt(0) != 0;
        c.close();
        // Returns before any write, so updateThreads leaves missing threads absent.
        if (!exists && !insert) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("thread_name", thread.threadName);
        values.put("board_name", thread.boardName);
        values.put("online_count", thread.onlineCount);
        values.put("online_speed_x10", thread.onlineSpeedX10);
        values.put("new_online_count", thread.newOnlineCount);
        values.put("read_count", thread.readCount);
        values.put("working_cache_count", thread.workingCacheCount);
        values.put("bookmark_flg", thread.bookmarkFlg ? 1 : 0);
        values.put("dropped_flg", thread.droppedFlg ? 1 : 0);
        // Same rule as updateBoard: only a flag going from off to on takes a new place; turning it
        // off keeps the stored order.
        if (thread.bookmarkFlg && !wasBookmarked) {
            values.put("bookmark_order", nextBookmarkOrder(db));
        }
        if (stamp) {
            // Milliseconds since the epoch.
            values.put("access_time", System.currentTimeMillis());
        }
        if (exists) {
            db.update("threads", values, "server=? AND board_id=? AND thread_id=?", key);
        } else {
            values.put("server", thread.serverDef.server);
            values.put("board_id", thread.serverDef.boardId);
            // threadId goes in as a number here, while the key array binds it as text for the
            // lookup.
            values.put("thread_id", thread.threadId);
            db.insertOrThrow("threads", null, values);
        }
    }

    /**
     * One more than the highest bookmark_order among the bookmarks of all three kinds, so a new
     * bookmark goes last in the combined list.
     */
    public static int nextBookmarkOrder(SQLiteDatabase db) {
        // Each inner MAX is NULL for a table with no bookmarks, and the outer MAX skips NULLs.
        Cursor c = db.rawQuery("SELECT MAX(o) FROM ("
                + "SELECT MAX(bookmark_order) AS o FROM boards WHERE bookmark_flg=1"
                + " UNION ALL SELECT MAX(bookmark_order) FROM threads WHERE bookmark_flg=1"
                + " UNION ALL SELECT MAX(bookmark_order) FROM search_keys WHERE bookmark_flg=1)", null);
        int next = 0;
        if (c.moveToFirst() && !c.isNull(0)) {
            // For example, board orders up to 4, no thread bookmarks and search key orders up to 7
            // give 8; with no bookmarks at all the result is NULL and next stays 0.
            next = c.getInt(0) + 1;
        }
        c.close();
        return next;
    }

    // ---- board list ----

    File getBoardFile() {
        // The file sits in the app's private files directory.
        return new File(service.getContext().getFilesDir(), BOARD_FILE);
    }

    /**
     * Does nothing while a load is running. The outcome reaches callback (which may be null)
     * through a ForwardingCallback, which then clears loading.
     */
    public synchronized void loadBoardList(String url, boolean fromNetwork, NSimpleExpandableListActivity.ExpandState state,
            LoadCallback callback) {
        // A call during a load is dropped without a callback, so the caller gets no result for it.
        if (loading) {
            return;
        }
        loading = true;
        // Stored before starting, since retryBoards and deliverBoards read these fields instead of
        // taking them as arguments.
        sourceUrl = url;
        expandState = state;
        // The caller's callback is wrapped twice: in ForwardingCallback here and in
        // BoardListCallback in loadBoards.
        loadBoards(this, fromNetwork, new ForwardingCallback(this, callback));
    }

    static void loadBoards(ThreadListRepository repository, boolean fromNetwork, LoadCallback callback) {
        retryBoards(repository, fromNetwork, new BoardListCallback(repository, callback));
    }

    /**
     * From the network, the parser for the source URL starts on the main thread. Otherwise the
     * board file is read; a missing file gives onBoardsLoaded(null).
     */
    static void retryBoards(final ThreadListRepository repository, boolean fromNetwork, final BoardsCallback callback) {
        if (fromNetwork) {
            // The URL is read before posting, so the parser uses the value current when the load
            // started.
            final String url = repository.sourceUrl;
            repository.service.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    RetryCallback retry = new RetryCallback(repository, callback);
                    // The parser is chosen by suffix: a URL ending in ".json" gets
                    // JsonBoardListParser, anything else HtmlBoardListParser.
                    HtmlBoardListParser parser = url.endsWith(".json") ? new JsonBoardListParser(url, retry)
                            : new HtmlBoardListParser(url, retry);
                    parser.start();
                }
            });
        } else {
            repository.service.getFileStore().read(repository.getBoardFile().getAbsolutePath(), new FileStore.ReadCallback() {
                @Override
                public void onReader(BufferedReader reader) {
                    if (reader == null) {
                        callback.onBoardsLoaded(null);
                        return;
                    }
                    ArrayList<BoardInfo> list = new ArrayList<BoardInfo>();
                    try {
                        String line;
                        long lineNo = 1;
                        while ((line = reader.readLine()) != null) {
                            // The -1 limit keeps trailing empty fields, so "name\tcat\tserver\t"
                            // gives four columns with an empty board id.
                            String[] columns = line.split("\t", -1);
                            // Shorter lines are dropped; columns past the fourth are ignored.
                            if (columns.length >= 4) {
                                list.add(BoardInfo.create(lineNo, columns[0], columns[1],
                                        new ThreadKey(columns[2], columns[3], 0, 0)));
                            }
                            lineNo++;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onBoardsLoaded(list);
                }
            });
        }
    }

    /**
     * Takes a parsed list. null (a network failure) reports onFailure and stops. Otherwise the
     * list, with old names kept when keepNames is set, replaces boards and the board file.
     */
    static void parseBoards(ThreadListRepository repository, List<BoardInfo> boards, BoardsCallback callback) {
        // A null list reaches the wrapped LoadCallback's onFailure, and boards and the file stay
        // as they were.
        if (boards == null) {
            ((BoardListCallback) callback).callback.onFailure();
            return;
        }
        List<BoardInfo> old = repository.boards;
        if (repository.keepNames && old != null) {
            // Names are keyed by ThreadKey, so matching relies on its equals and hashCode.
            HashMap<ThreadKey, String> names = new HashMap<ThreadKey, String>();
            for (BoardInfo board : old) {
                names.put(board.serverDef, board.boardName);
            }
            for (BoardInfo board : boards) {
                String name = names.get(board.serverDef);
                if (name != null) {
                    board.boardName = name;
                }
            }
        }
        // Cleared after every successful parse, so keepNames applies to one update only.
        repository.keepNames = false;
        repository.boards = boards;
        // The writer gets its own copy of the list, so later changes to boards do not alter what
        // is written.
        repository.service.getFileStore().write(repository.getBoardFile().getAbsolutePath(),
                new BoardListWriter(repository, new ArrayList<BoardInfo>(boards)), false, true, true, null);
        callback.onBoardsLoaded(boards);
    }

    /**
     * Groups the boards by category, in the order the categories first appear.
     */
    static void deliverBoards(ThreadListRepository repository, List<BoardInfo> boards, LoadCallback callback) {
        // Also stores the list here, so deliverBoards replaces boards with whatever list it is
        // given.
        repository.boards = boards;
        LinkedHashMap<String, ArrayList<BoardInfo>> groups = new LinkedHashMap<String, ArrayList<BoardInfo>>();
        for (BoardInfo board : boards) {
            // For example, categories A, B, A give titles [A, B] and lists [[first, third],
            // [second]]; a null category becomes a group of its own under a null title.
            ArrayList<BoardInfo> group = groups.get(board.boardCategory);
            if (group == null) {
                group = new ArrayList<BoardInfo>();
                groups.put(board.boardCategory, group);
            }
            group.add(board);
        }
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<ArrayList<BoardInfo>> lists = new ArrayList<ArrayList<BoardInfo>>();
        for (Map.Entry<String, ArrayList<BoardInfo>> entry : groups.entrySet()) {
            titles.add(entry.getKey());
            lists.add(entry.getValue());
        }
        callback.onDataLoaded(titles, lists, repository.expandState);
    }

    static void clearLoading(ThreadListRepository repository) {
        repository.loading = false;
    }

    /**
     * Renames: the entry with the same key takes board's name, the board file is rewritten, and
     * the BoardSaveCallback then updates the row and runs done.
     */
    public void saveBoard(BoardInfo board, Runnable done) {
        // Built before the null check, so even without a list the result still reaches
        // BoardSaveCallback, as false.
        BoardSaveCallback saved = new BoardSaveCallback(this, board, done);
        List<BoardInfo> current = boards;
        if (current == null) {
            saved.onResult(false);
            return;
        }
        // The list is a new ArrayList but holds the same BoardInfo objects, so the rename also
        // shows in boards; every entry with an equal key is renamed.
        ArrayList<BoardInfo> list = new ArrayList<BoardInfo>(current);
        for (BoardInfo entry : list) {
            if (entry.serverDef.equals(board.serverDef)) {
                entry.boardName = board.boardName;
            }
        }
        // saved receives the write result.
        service.getFileStore().write(getBoardFile().getAbsolutePath(), new BoardListWriter(this, list), false, true, true, saved);
    }

    /**
     * Removes the entry with the same key and rewrites the board file, then runs done. The
     * database is left alone.
     */
    public void deleteBoard(BoardInfo board, final Runnable done) {
        List<BoardInfo> current = boards;
        if (current == null) {
            // With no list loaded there is nothing to remove, and done still runs.
            if (done != null) {
                done.run();
            }
            return;
        }
        // Builds a new list without every entry whose key equals board's, so duplicates go too.
        ArrayList<BoardInfo> list = new ArrayList<BoardInfo>();
        for (BoardInfo entry : current) {
            if (!entry.serverDef.equals(board.serverDef)) {
                list.add(entry);
            }
        }
        // boards changes before the file write finishes.
        boards = list;
        service.getFileStore().write(getBoardFile().getAbsolutePath(), new BoardListWriter(this, new ArrayList<BoardInfo>(list)),
                false, true, true, new FileStore.DoneCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // done runs whether or not the write succeeded.
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }
}
