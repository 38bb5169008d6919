/*
 * Variant of the HTML parser that reads a JSON board menu as UTF-8, maps it with Gson onto
 * BoardJson and delivers a numbered BoardInfo list through the inherited deliverResult. Every
 * board gets the same fixed host in its ThreadKey, with its own directory name.
 */
package app.board.parser;

import com.google.gson.Gson;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.core.data.x2ch.BoardJson;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;

public class JsonBoardListParser extends HtmlBoardListParser {
    public JsonBoardListParser(String url, ParseListener listener) {
        super(url, listener);
        Pattern.compile("^https?://((\\w+)\\.(\\w+).(com|net))/(\\w+)/?$");
    }

    @Override
    protected String getEncoding() {
        return "UTF-8";
    }

    @Override
    protected void onResponse(final HttpResponse response, BufferedReader reader) throws IOException, InterruptedException {
        final LinkedList<BoardInfo> boards = new LinkedList<BoardInfo>();
        final ArrayList<BoardInfo> extraBoards = new ArrayList<BoardInfo>();
        try {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing does not need.
                builder.append(line);
            }
            BoardJson boardJson = new Gson().fromJson(builder.toString(), BoardJson.class);
            // Gson yields null for an empty body, which is delivered as a failure
            if (boardJson == null) {
                deliverResult(null);
                return;
            }
            int boardCount = 0;
            // Numbering runs from 1 across all categories; the category name comes from each board
            // rather than from the enclosing Category.
            for (BoardJson.Category category : boardJson.menuList) {
                for (BoardJson.Board board : category.categoryContent) {
                    boardCount += 1;
                    boards.add(BoardInfo.create(boardCount, board.boardName, board.categoryName, new ThreadKey("classic.talk-platform.com", board.directoryName, 0, 0)));
                }
            }
        } finally {
            // The reader is closed on every path, including the early return for an empty body.
            reader.close();
        }
        // An interrupt drops the result instead of delivering it.
        if (Thread.interrupted()) throw new InterruptedException();
        for (final BoardInfo extraBoard : extraBoards) {
            boards.add(extraBoard);
        }
        deliverResult(boards);
    }
}
