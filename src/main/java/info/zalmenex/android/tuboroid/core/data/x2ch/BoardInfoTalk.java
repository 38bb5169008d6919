/*
 * Describes a board on the talk service and turns its URLs into ThreadKey values. parseBoardUri
 * tries the service's own thread, board and subject.txt URL forms in turn, and falls back to
 * parseGenericUri for read.cgi-style paths. isTalkHost recognises the service by a substring of
 * the host. The instance methods build the board, subject and API URLs from serverDef.boardId, and
 * create the talk-specific poster, the loaders and the ThreadInfoTalk objects for this board.
 */
package info.zalmenex.android.tuboroid.core.data.x2ch;

import android.net.Uri;

import core.ThreadPoster;

import cache.ThreadCache;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loader.BoardRequest;
import loader.ThreadListRequest;

import app.thread.TalkPoster;

import app.bbs.request.BoardLoader;
import app.bbs.request.ThreadLoader;

public class BoardInfoTalk extends BoardInfo {
    public BoardInfoTalk(long id, String category, String title, ThreadKey threadKey) {
        super(id, category, title, threadKey);
    }

    public BoardInfoTalk(long id, boolean hasRead, boolean hasWrite, String category, ThreadKey threadKey) {
        super(id, hasRead, hasWrite, category, threadKey);
    }

    protected BoardInfoTalk(BoardInfoTalk basis) {
        super(basis);
    }

    public static ThreadKey parseBoardUri(Uri uri) {
        Matcher talkThreadUrlPatternMatcher = Pattern.compile(
                "^https://talk\\.jp/boards/([a-zA-Z0-9]+)/([0-9]+)(/.+)?$").matcher(uri.toString());
        if (talkThreadUrlPatternMatcher.matches()) {
            final String boardKey = talkThreadUrlPatternMatcher.group(1);
            final String threadKey = talkThreadUrlPatternMatcher.group(2);
            return new ThreadKey("classic.talk-platform.com", boardKey, Long.parseLong(threadKey), 0);
        }
        Matcher talkBoardUrlPatternMatcher = Pattern.compile("^https://talk\\.jp/boards/([a-zA-Z0-9]+)/?$").matcher(
                uri.toString());
        if (talkBoardUrlPatternMatcher.matches()) {
            final String boardKey = talkBoardUrlPatternMatcher.group(1);
            final String threadKey = "0";
            return new ThreadKey("classic.talk-platform.com", boardKey, Long.parseLong(threadKey), 0);
        }
        Matcher talkSubjectUrlPatternMatcher = Pattern.compile("^https://talk\\.jp/boards/([a-zA-Z0-9]+)/subject.txt$")
                .matcher(uri.toString());
        if (talkSubjectUrlPatternMatcher.matches()) {
            final String boardKey = talkSubjectUrlPatternMatcher.group(1);
            final String threadKey = "0";
            return new ThreadKey("classic.talk-platform.com", boardKey, Long.parseLong(threadKey), 0);
        }
        // Any other URI, including one on another host, is read as a path under a first segment of
        // test.
        return parseGenericUri(uri, "test", null);
    }

    /**
     * Reads the host, board, thread and start number from
     * /rootPath/read.cgi/board/thread/location, or from /rootPath/subPath/... when subPath is
     * non-null. For example, /test/read.cgi/abc/123/50 gives board abc, thread 123 and start 50.
     * If the first two segments are anything else, the first segment becomes the board key and the
     * thread is 0.
     */
    public static ThreadKey parseGenericUri(Uri uri, String rootPath, String subPath) {
        String server;
        String boardKey;
        String threadKey;
        int startNum;
        try {
            server = uri.getHost();
            List<String> paths = uri.getPathSegments();
            if (paths.get(0).equals(rootPath)
                    && (paths.get(1).equals("read.cgi") || (subPath != null && paths.get(1).equals(subPath)))) {
                boardKey = paths.get(2);
                if (paths.size() > 3 && paths.get(3).length() > 0) {
                    threadKey = paths.get(3);
                } else {
                    threadKey = "0";
                }
                startNum = 0;
                if (paths.size() > 4 && paths.get(4).length() > 0) {
                    // The start number is taken from the location segment unless it carries an 'l' prefix
                    Matcher locationMatcher = Pattern.compile("^([n|l]*)(\\d+)?(-)?(\\d+)?$").matcher(paths.get(4));
                    // For 50-60 the groups are empty, 50, - and 60, so the start is 50. For l50
                    // the prefix holds l, and for n alone group 2 is null, so both keep start 0.
                    if (locationMatcher.find()) {
                        if (locationMatcher.group(1) != null && locationMatcher.group(1).indexOf('l') == -1) {
                            if (locationMatcher.group(2) != null && locationMatcher.group(2).length() > 0) {
                                startNum = Integer.parseInt(locationMatcher.group(2));
                            }
                        }
                    }
                }
            } else {
                boardKey = paths.get(0);
                threadKey = "0";
                startNum = 0;
            }
        } catch (IndexOutOfBoundsException e) {
            server = "";
            boardKey = "";
            threadKey = "0";
            startNum = 0;
        }
        // Only segment-count errors are caught above, so a non-numeric thread segment still makes
        // Long.parseLong throw NumberFormatException to the caller.
        return new ThreadKey(server, boardKey, Long.parseLong(threadKey), startNum);
    }

    /**
     * Matching is by substring, so any host that contains either name counts, and a null host
     * throws NullPointerException.
     */
    public static boolean isTalkHost(String host) {
        return (host.indexOf("talk-platform.com") != -1) || (host.indexOf("talk.jp") != -1);
    }

    @Override
    public boolean isTalkBoard() {
        return true;
    }

    @Override
    public BoardInfo copy() {
        return new BoardInfoTalk(this);
    }

    @Override
    public ThreadPoster createThreadPoster(ThreadCache threadCache) {
        return new TalkPoster(threadCache);
    }

    @Override
    public ThreadListRequest createThreadListLoader(ThreadListRequest.Listener listener) {
        return new ThreadLoader(this, listener);
    }

    @Override
    public BoardRequest createBoardLoader(BoardRequest.Listener findBoardListener) {
        return new BoardLoader(this, findBoardListener);
    }

    @Override
    public ThreadInfo createThreadInfo(int sortOrder, long createdAt, String title, int numRes, int speed) {
        return new ThreadInfoTalk(this, sortOrder, createdAt, title, numRes, speed);
    }

    @Override
    public String getBoardUrl() {
        StringBuilder uri = new StringBuilder();

        uri.append("https://").append("talk.jp").append("/boards/").append(serverDef.boardId);

        return uri.toString();
    }

    @Override
    public String getApiUrl() {
        return "https://api.talk-platform.com/v1/bbs.cgi";
    }

    @Override
    public int getServiceType() {
        return 1;
    }

    @Override
    public synchronized String getSubjectsUri() {
        // The URI is built on the first call and then cached. The method is synchronized so that
        // concurrent first calls don't race on the field, and later changes to serverDef.boardId
        // are not reflected.
        if (subjectsUri == null) {
            subjectsUri = "https://classic.talk-platform.com/" + serverDef.boardId + "/subject.txt";
        }

        return subjectsUri;
    }

    @Override
    public Object clone() {
        return new BoardInfoTalk(this);
    }
}
