/*
 * Downloads an HTML board menu as an HttpTask and turns it into BoardInfo entries for a
 * ParseListener. onResponse reads the page line by line: a bold category header sets the current
 * category, and each later link line becomes a board in that category. Entries that
 * BoardInfo.create returns as ExtraBoardInfo are placed after all the others. deliverResult and
 * onCancelled both clear the listener, so it hears at most one outcome.
 */
package app.board.parser;

import boards.ExtraBoardInfo;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import http.HttpTask;

import org.apache.http.HttpResponse;

public class HtmlBoardListParser extends HttpTask {
    public interface ParseListener {
        void onParsed(List<BoardInfo> boards);

        void onCancelled();
    }

    private ParseListener listener;
    private Pattern categoryPattern;
    private Pattern linkPattern;

    public HtmlBoardListParser(final String url, final ParseListener listener) {
        super(url);
        this.listener = listener;
        categoryPattern = Pattern.compile("<BR\\><B\\>([^<]+?)</B\\><BR\\>", Pattern.CASE_INSENSITIVE);
        // Groups are host, directory and title; quotes around the URL are optional, and unlike the
        // category pattern this one is case-sensitive.
        linkPattern = Pattern.compile("^<A HREF=\"*https?://([^/]*)/([\\w\\-]+)/\"*\\>([^<]+?)</A\\>");
    }

    @Override
    protected String getEncoding() {
        return "MS932";
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
        listener = null;
    }

    @Override
    protected void onFailure(boolean useCache) {
        // A failure reaches the listener as onParsed(null), not as an empty list.
        deliverResult(null);
    }

    @Override
    protected void onResponse(final HttpResponse response, final BufferedReader reader) throws IOException, InterruptedException {
        final LinkedList<BoardInfo> boards = new LinkedList<BoardInfo>();
        final ArrayList<BoardInfo> extraBoards = new ArrayList<BoardInfo>();
        try {
            String category = "";
            String line;
            // Ids advance only on matched links, extra boards included, so they follow page order
            // even after extra boards are moved to the end.
            long counter = 1;
            while ((line = reader.readLine()) != null) {
                final Matcher categoryMatcher = categoryPattern.matcher(line);
                categoryMatcher.reset();
                if (categoryMatcher.find()) {
                    category = categoryMatcher.group(1);
                } else if (category.length() > 0 && (line.startsWith("<A HREF=http") || line.startsWith("<A HREF=\"http"))) {
                    // Link lines are parsed only once a category header has been seen, so links
                    // above the first header are skipped.
                    final Matcher linkMatcher = linkPattern.matcher(line);
                    linkMatcher.reset();
                    if (linkMatcher.find()) {
                        final BoardInfo board = BoardInfo.create(counter++, linkMatcher.group(3), category, new ThreadKey(linkMatcher.group(1), linkMatcher.group(2), 0, 0));
                        if (board instanceof ExtraBoardInfo) {
                            extraBoards.add(board);
                        } else {
                            boards.add(board);
                        }
                    }
                }
            }
        } finally {
            reader.close();
        }
        // An interrupt during reading discards the list instead of delivering it.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        for (final BoardInfo extraBoard : extraBoards) {
            boards.add(extraBoard);
        }
        deliverResult(boards);
    }

    protected void deliverResult(List<BoardInfo> data) {
        if (listener != null) {
            listener.onParsed(data);
        }
        listener = null;
    }
}
