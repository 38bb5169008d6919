/*
 * Holds one thread of a board: its identity (threadId, also carried in a ThreadKey), its counts
 * from the server and from local reading, and its flags. Instances come from a parsed subject list
 * through the BoardInfo constructor, from a stored row through fromCursor, or from another
 * instance through the copy constructor; subclasses supply the URLs, loaders and posters. bindView
 * renders a row from the counts, the NG filters and the creation time. ThreadSortOrder orders
 * lists of threads by these same fields.
 */
package info.zalmenex.android.tuboroid.core.data.base;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.adapter.ListItem;
import app.bbs.request.SidConnection;
import app.input.NgThreadStore;
import app.input.NgWordMatcher;

import cache.ThreadCache;

import core.EntryPoster;
import core.ThreadLoader;

import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;
import info.zalmenex.android.tuboroid.core.data.x2ch.ThreadInfoTalk;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import jp.emprise.android.x2chGear.R;

/**
 * A thread. serverDef is ThreadKey(server, boardId, threadId, 0), and threadId is the dat number,
 * the creation time in seconds.
 */
public abstract class ThreadInfo implements ListItem {
    /**
     * SimpleDateFormat is not thread-safe; use it on the UI thread only.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);

    /**
     * Same value as serverDef.threadId. It is both the list id and, read as seconds, the creation
     * time that bindView shows.
     */
    public long threadId;
    public String threadName;
    public String boardName;
    public ThreadKey serverDef;

    /**
     * Position in the last subject.txt; 0 when the thread was not in it.
     */
    public int sortOrder;
    public int onlineCount;
    /**
     * bindView shows it as stored and SPEED compares it as stored; this class never divides it by
     * ten.
     */
    public int onlineSpeedX10;
    /**
     * Shown after the counts as (+n) when above 0.
     */
    public int newOnlineCount;
    public int readCount;
    public int workingCacheCount;

    public boolean bookmarkFlg;
    public boolean droppedFlg;

    protected ThreadInfo(BoardInfo b, int sortOrder, long createdAt, String title, int numRes, int speed) {
        // Takes the board's name and its server and boardId; the thread part of the key comes from
        // createdAt.
        this(b.boardName, b.serverDef, sortOrder, createdAt, title, numRes, speed);
    }

    /**
     * sortOrder is the position in the subject list, and speed the rate.
     */
    protected ThreadInfo(String boardTitle, ThreadKey k, int sortOrder, long createdAt, String title, int numRes,
            int speed) {
        this.boardName = boardTitle;
        // Builds a new key instead of keeping k, the board's key with thread number 0, so
        // createdAt becomes the key's thread number.
        this.serverDef = new ThreadKey(k.server, k.boardId, createdAt, 0);
        this.sortOrder = sortOrder;
        this.threadId = createdAt;
        this.threadName = title;
        this.onlineCount = numRes;
        this.onlineSpeedX10 = speed;
    }

    protected ThreadInfo(ThreadInfo t) {
        this.threadId = t.threadId;
        this.threadName = t.threadName;
        this.boardName = t.boardName;
        // serverDef is shared with the source, not cloned.
        this.serverDef = t.serverDef;
        this.sortOrder = t.sortOrder;
        this.onlineCount = t.onlineCount;
        this.onlineSpeedX10 = t.onlineSpeedX10;
        this.newOnlineCount = t.newOnlineCount;
        this.readCount = t.readCount;
        this.workingCacheCount = t.workingCacheCount;
        this.bookmarkFlg = t.bookmarkFlg;
        this.droppedFlg = t.droppedFlg;
    }

    /**
     * Reads a row of the threads table. sortOrder stays 0: a stored thread has no place in the
     * subject list until a fetch renumbers it.
     */
    protected ThreadInfo(Cursor c) {
        this.threadId = c.getLong(c.getColumnIndex("thread_id"));
        this.serverDef = new ThreadKey(c.getString(c.getColumnIndex("server")),
                c.getString(c.getColumnIndex("board_id")), threadId, 0);
        this.threadName = c.getString(c.getColumnIndex("thread_name"));
        this.boardName = c.getString(c.getColumnIndex("board_name"));
        this.sortOrder = 0;
        this.onlineCount = c.getInt(c.getColumnIndex("online_count"));
        this.onlineSpeedX10 = c.getInt(c.getColumnIndex("online_speed_x10"));
        this.newOnlineCount = c.getInt(c.getColumnIndex("new_online_count"));
        this.readCount = c.getInt(c.getColumnIndex("read_count"));
        this.workingCacheCount = c.getInt(c.getColumnIndex("working_cache_count"));
        this.bookmarkFlg = c.getInt(c.getColumnIndex("bookmark_flg")) != 0;
        this.droppedFlg = c.getInt(c.getColumnIndex("dropped_flg")) != 0;
    }

    public static ThreadInfo fromCursor(Cursor c) {
        // Every stored row becomes a ThreadInfoTalk, whatever its server.
        return new ThreadInfoTalk(c);
    }

    @Override
    public long getId() {
        return threadId;
    }

    /**
     * boardId/threadId, unique per thread.
     */
    public String getBoardKey() {
        // For boardId news and threadId 123 this gives news/123; the server is not part of it.
        return serverDef.boardId + "/" + threadId;
    }

    /**
     * True while the thread has unread messages.
     */
    public boolean isActive() {
        // With readCount 10 and onlineCount 25 this is true; once readCount reaches 25 it is
        // false.
        return readCount < onlineCount;
    }

    public boolean isSuspicious() {
        // Only the title is checked against the NG words.
        return NgWordMatcher.containsNgWord(threadName);
    }

    /**
     * Fills a list_item_thread_info row. An NG thread, or a suspicious one in safe mode, keeps its
     * row but shows a placeholder instead of its title.
     */
    public View bindView(View row, ViewSettings vs, boolean safeMode) {
        TextView name = row.findViewById(R.id.thread_name);
        TextView counts = row.findViewById(R.id.thread_counts);
        TextView speed = row.findViewById(R.id.thread_speed);
        TextView date = row.findViewById(R.id.thread_date);

        // The NG-thread check comes first, so a listed thread shows the NG text even when safe
        // mode is off.
        if (NgThreadStore.getInstance().containsThreadId(threadId)) {
            name.setText(R.string.text_ng_thread);
        } else if (safeMode && isSuspicious()) {
            name.setText(R.string.text_hidden_thread);
        } else {
            name.setText(threadName);
        }

        StringBuilder countText = new StringBuilder();
        // With readCount 10, onlineCount 25 and newOnlineCount 3 the text is 10/25 (+3); with no
        // new messages it is just 10/25.
        countText.append(readCount).append('/').append(onlineCount);
        if (newOnlineCount > 0) {
            countText.append(" (+").append(newOnlineCount).append(')');
        }
        counts.setText(countText.toString());
        speed.setText(String.valueOf(onlineSpeedX10));
        // threadId is in seconds and Date takes milliseconds, hence the factor of 1000.
        date.setText(DATE_FORMAT.format(new Date(threadId * 1000)));

        // Without settings the sizes stay as they are, which on a recycled row means whatever the
        // last bind set.
        if (vs != null) {
            name.setTextSize(vs.titleSize);
            counts.setTextSize(vs.textSize);
            speed.setTextSize(vs.textSize);
            date.setTextSize(vs.textSize);
        }
        return row;
    }

    public SidConnection createSidConnection(String sid, String appKey, String secretKey, SidConnection.Receiver receiver) {
        // The connection targets the subclass's dat URI.
        return new SidConnection(getDatUri(), sid, appKey, secretKey, receiver);
    }

    public abstract ThreadInfo copy();

    public abstract boolean isDatThread();

    public abstract boolean isLoginRequired(ServerConfig serverConfig);

    public abstract boolean canLogin(ServerConfig serverConfig);

    public abstract ThreadLoader createReadLoader(ThreadCache threadCache);

    public abstract EntryPoster createSender(ThreadCache threadCache);

    public abstract String getBoardUri();

    public abstract String getSubjectsUri();

    public abstract String getDatUri();

    public abstract int getStartNumber(Uri uri);

    public abstract String getBrowserUri();

    public abstract String getPostUri();

    public abstract String getDatUriFor(String boardViewUrl);

    public abstract String getThreadUri();

    public abstract boolean isDropped();

    /**
     * The order of the constants is the order of R.array.thread_sort_orders.
     */
    public enum ThreadSortOrder implements Comparator<ThreadInfo> {
        /** Subject list position, ascending; threads not in the list (0) go last. */
        DEFAULT {
            @Override
            public int compare(ThreadInfo a, ThreadInfo b) {
                // With sortOrders 3, 0 and 1 the order is 1, 3, 0. Two threads both at 0 compare
                // equal, so a stable sort keeps their input order.
                if (a.sortOrder == b.sortOrder) {
                    return 0;
                }
                if (a.sortOrder == 0) {
                    return 1;
                }
                if (b.sortOrder == 0) {
                    return -1;
                }
                return Integer.compare(a.sortOrder, b.sortOrder);
            }
        },
        SPEED {
            @Override
            public int compare(ThreadInfo a, ThreadInfo b) {
                // The arguments are swapped, so the highest speed comes first.
                return Integer.compare(b.onlineSpeedX10, a.onlineSpeedX10);
            }
        },
        NEWEST {
            @Override
            public int compare(ThreadInfo a, ThreadInfo b) {
                // A larger threadId, meaning later creation, comes first.
                return Long.compare(b.threadId, a.threadId);
            }
        },
        OLDEST {
            @Override
            public int compare(ThreadInfo a, ThreadInfo b) {
                return Long.compare(a.threadId, b.threadId);
            }
        },
        RES_COUNT {
            @Override
            public int compare(ThreadInfo a, ThreadInfo b) {
                // Threads with the most messages come first.
                return Integer.compare(b.onlineCount, a.onlineCount);
            }
        };

        /**
         * An index out of range gives DEFAULT.
         */
        public static ThreadSortOrder fromIndex(int index) {
            // With five constants, index 5 or -1 gives DEFAULT and index 2 gives NEWEST.
            ThreadSortOrder[] orders = values();
            if (index < 0 || index >= orders.length) {
                return DEFAULT;
            }
            return orders[index];
        }
    }
}
