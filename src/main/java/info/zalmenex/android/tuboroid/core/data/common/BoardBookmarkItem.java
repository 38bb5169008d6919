/*
 * Wraps one board as a bookmark entry. It is built either from a board object, which it copies, or
 * from a database cursor row. It reports its kind as a board and has no thread or search key. It
 * uses the board's serverDef as its key and the board URL as its path, and it fills a board row's
 * name label using the configured text size.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;

import jp.emprise.android.x2chGear.R;

public class BoardBookmarkItem extends BookmarkItem {
    BoardInfo board;

    public BoardBookmarkItem(BoardInfo board) {
        // Keeps the object returned by copy() rather than the caller's instance.
        this.board = board.copy();
    }

    public BoardBookmarkItem(Cursor c) {
        board = BoardInfo.fromCursor(c);
    }

    @Override
    public long getId() {
        // Every board bookmark reports id 0, so the id cannot tell two entries apart.
        return 0;
    }

    @Override
    public BoardInfo getBoard() {
        return board;
    }

    @Override
    public Find2chKeyInfo getSearchKey() {
        return null;
    }

    @Override
    public ThreadKey getKey() {
        return board.serverDef;
    }

    @Override
    public ThreadInfo getThread() {
        return null;
    }

    @Override
    public String getPath() {
        return board.getBoardUrl();
    }

    @Override
    public boolean isBoard() {
        return true;
    }

    @Override
    public boolean isSearch() {
        return false;
    }

    @Override
    public boolean isThread() {
        return false;
    }

    @Override
    public View bindView(View view, ViewSettings viewSettings) {
        // The view passed in must contain bookmark_board_name. The text size from the settings is
        // applied before the name is set.
        TextView name = view.findViewById(R.id.bookmark_board_name);
        name.setTextSize(viewSettings.textSize);
        name.setText(board.boardName);
        return view;
    }
}
