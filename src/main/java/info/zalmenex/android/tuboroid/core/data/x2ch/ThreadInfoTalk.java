/*
 * Describes one thread on the talk service and builds the URLs to read it, post to it and open it
 * from serverDef and threadId. Reading goes through SidLoader against the API data URL, and
 * posting goes through EntryTalkPoster. The browser URL is the cached page URL. isDropped uses the
 * read and online counts to decide whether the thread is treated as finished.
 */
package info.zalmenex.android.tuboroid.core.data.x2ch;

import android.database.Cursor;
import android.net.Uri;

import core.ThreadLoader;
import core.EntryPoster;

import cache.ThreadCache;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;

import java.util.regex.Pattern;


import app.thread.EntryTalkPoster;
import app.thread.SidLoader;


public class ThreadInfoTalk extends ThreadInfo {
    private static final String TAG = "ThreadInfoTalk";
    /**
     * Matches http, https or ttps page URLs in any case. Group 1 captures the word-character board
     * key and group 2 the first ten digits of the thread part, and any text may follow.
     */
    public static final Pattern TALK_THREAD_URL_PATTERN = Pattern.compile("^h?ttps?://talk\\.jp/boards/(\\w+)/(\\d{10}).*$", Pattern.CASE_INSENSITIVE);

    /**
     * Filled lazily by getThreadUri and never reset.
     */
    private String threadUri = null;

    public ThreadInfoTalk(BoardInfo boardInfo, int sortOrder, long createdAt, String title, int numRes, int speed) {
        super(boardInfo, sortOrder, createdAt, title, numRes, speed);
    }

    public ThreadInfoTalk(String boardTitle, ThreadKey threadKey, int sortOrder, long createdAt, String title, int numRes,
            int speed) {
        super(boardTitle, threadKey, sortOrder, createdAt, title, numRes, speed);
    }

    public ThreadInfoTalk(ThreadInfo basis) {
        super(basis);
    }

    public ThreadInfoTalk(Cursor cursor) {
        super(cursor);
    }

    @Override
    public Object clone() {
        return new ThreadInfoTalk(this);
    }


    @Override
    public boolean isDatThread() {
        return false;
    }

    @Override
    public boolean isLoginRequired(ServerConfig serverConfiguration) {
        if (serverDef.server.indexOf("5ch.net") == -1) {
            serverDef.server.indexOf("bbspink.com");
        }
        return false;
    }

    @Override
    public boolean canLogin(ServerConfig serverConfiguration) {
        // Login is offered only on the two listed hosts, and there only when the configuration is
        // valid or enabled.
        if ((serverDef.server.indexOf("5ch.net") != -1) || (serverDef.server.indexOf("bbspink.com") != -1)) {
            return serverConfiguration.valid || serverConfiguration.enabled;
        } else {
            return false;
        }
    }

    @Override
    public ThreadInfo copy() {
        return new ThreadInfoTalk(this);
    }


    @Override
    public ThreadLoader createReadLoader(ThreadCache threadCache) {
        return new SidLoader(threadCache);
    }

    @Override
    public EntryPoster createSender(ThreadCache threadCache) {
        return new EntryTalkPoster(threadCache);
    }

    @Override
    public String getBoardUri() {
        return "https://" + serverDef.server + "/" + serverDef.boardId + "/";
    }

    @Override
    public String getSubjectsUri() {
        return "https://" + serverDef.server + "/" + serverDef.boardId + "/subject.txt";
    }

    @Override
    public String getDatUri() {
        return String.format("https://api.talk-platform.com/v1/classic/%s/%s", serverDef.boardId, threadId);
    }

    @Override
    public int getStartNumber(Uri uri) {
        // The service's own URL forms always give 0 here; only read.cgi-style paths under test can
        // give a non-zero start, taken from their location segment.
        return BoardInfoTalk.parseBoardUri(uri).number;
    }

    @Override
    public String getBrowserUri() {
        return getThreadUri();
    }

    @Override
    public String getPostUri() {
        return "https://api.talk-platform.com/v1/bbs.cgi";
    }

    @Override
    public String getDatUriFor(String boardViewURL) {
        // The view URL passed in is ignored, since the data URL depends only on the board and the
        // thread.
        return getDatUri();
    }

    @Override
    public synchronized String getThreadUri() {
        // The URI is cached after the first call, so later changes to boardId or threadId are not
        // reflected.
        if (threadUri == null) {
            threadUri = String.format("https://talk.jp/boards/%s/%s", serverDef.boardId, threadId);
        }
        return threadUri;
    }

    private static final int ASSUME_DROP_COUNT = 1000;

    @Override
    public boolean isDropped() {
        // Any one condition is enough: a readCount of 1000 marks the thread dropped, while 999
        // read, 999 online and no flag leave it live.
        return (readCount >= ASSUME_DROP_COUNT) || (onlineCount >= ASSUME_DROP_COUNT) || droppedFlg;
    }
}
