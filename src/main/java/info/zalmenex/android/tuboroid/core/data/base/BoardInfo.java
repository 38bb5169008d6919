/*
 * Models a board whose concrete type depends on its host. create picks the subclass from the
 * server, fromCursor rebuilds a board from a stored row through create, and the abstract methods
 * supply the subclass's loaders, posters and URLs. serverDef serves both as the board's key and as
 * the basis of the subject cache path built by getCacheFile.
 */
package info.zalmenex.android.tuboroid.core.data.base;

import android.content.Context;
import android.database.Cursor;

import app.adapter.GroupChild;

import boards.ExtraBoardInfo;

import cache.ThreadCache;

import core.ThreadPoster;

import loader.ThreadFetcher;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.core.data.x2ch.BoardInfoTalk;

import java.io.File;

import loader.BoardRequest;
import loader.ThreadListRequest;

/**
 * A board. serverDef is the board's key: ThreadKey(server, boardId, 0, 0).
 */
public abstract class BoardInfo implements GroupChild {
    public final long id;
    public String boardName;
    public String boardCategory;
    /**
     * Copies made by the copy constructor share this same ThreadKey object rather than a clone.
     */
    public ThreadKey serverDef;
    public boolean bookmarkFlg;
    /**
     * Starts null in the main constructor; apart from that, this class sets it only by copying it
     * from another board.
     */
    protected String subjectsUri;

    protected BoardInfo(long id, String category, String title, ThreadKey key) {
        this.id = id;
        this.boardCategory = category;
        this.boardName = title;
        this.serverDef = key;
        this.bookmarkFlg = false;
        this.subjectsUri = null;
    }

    /**
     * The read and write flags are not kept; the board id serves as the name.
     */
    protected BoardInfo(long id, boolean hasRead, boolean hasWrite, String category, ThreadKey key) {
        // key.boardId becomes boardName, so a board made this way shows its id as its name until
        // boardName is set.
        this(id, category, key.boardId, key);
    }

    /**
     * Field-by-field copy for the subclasses' copy(); serverDef is shared, not cloned.
     */
    protected BoardInfo(BoardInfo b) {
        this.id = b.id;
        this.boardName = b.boardName;
        this.boardCategory = b.boardCategory;
        this.serverDef = b.serverDef;
        this.bookmarkFlg = b.bookmarkFlg;
        this.subjectsUri = b.subjectsUri;
    }

    /**
     * Talk hosts give a BoardInfoTalk, every other host an ExtraBoardInfo. Never null.
     */
    public static BoardInfo create(long id, String name, String category, ThreadKey key) {
        // Only key.server is checked, so every board on a talk host becomes a BoardInfoTalk,
        // whatever its boardId.
        if (BoardInfoTalk.isTalkHost(key.server)) {
            return new BoardInfoTalk(id, category, name, key);
        }
        return new ExtraBoardInfo(id, category, name, key);
    }

    /**
     * Reads a row of the boards table.
     */
    public static BoardInfo fromCursor(Cursor c) {
        // Thread and result numbers are 0, which makes this a board-level key. bookmark_flg is
        // stored as an integer, and any non-zero value counts as set.
        ThreadKey key = new ThreadKey(c.getString(c.getColumnIndex("server")),
                c.getString(c.getColumnIndex("board_id")), 0, 0);
        BoardInfo board = create(c.getLong(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("board_name")),
                c.getString(c.getColumnIndex("board_category")), key);
        board.bookmarkFlg = c.getInt(c.getColumnIndex("bookmark_flg")) != 0;
        return board;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * The subject cache file: root/subject/server/boardId.txt, where root is the storage root
     * when useExt is set, else the cache folder.
     */
    public File getCacheFile(Context c, boolean useExt) {
        // With useExt false, server s1 and boardId news, the path is cacheDir/subject/s1/news.txt;
        // no folders are created here.
        File root = useExt ? TuboroidApplication.getStorageRoot(c) : c.getCacheDir();
        File dir = new File(new File(root, "subject"), serverDef.server);
        return new File(dir, serverDef.boardId + ".txt");
    }

    public ThreadFetcher fetchThreads(ThreadFetcher.Listener listener) {
        // The fetcher gets this board itself, so it works with whichever subclass create returned.
        return new ThreadFetcher(this, listener);
    }

    public abstract boolean isTalkBoard();

    public abstract BoardInfo copy();

    public abstract ThreadPoster createThreadPoster(ThreadCache threadCache);

    public abstract ThreadListRequest createThreadListLoader(ThreadListRequest.Listener listener);

    public abstract BoardRequest createBoardLoader(BoardRequest.Listener listener);

    public abstract ThreadInfo createThreadInfo(int sortOrder, long createdAt, String title, int numRes, int speed);

    public abstract String getBoardUrl();

    public abstract String getApiUrl();

    public abstract int getServiceType();

    public abstract String getSubjectsUri();
}
