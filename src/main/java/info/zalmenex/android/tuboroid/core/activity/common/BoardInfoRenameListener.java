/*
 * Renames a board from text typed into a dialog and reloads the board list once the agent has
 * stored the change.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import app.dialog.TextInputDialog;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

class BoardInfoRenameListener implements TextInputDialog.TextInputListener {
    final BoardInfoListActivity activity;
    final BoardInfo board;

    BoardInfoRenameListener(BoardInfoListActivity activity, BoardInfo board) {
        super();
        this.activity = activity;
        this.board = board;
    }

    @Override
    public void onTextEntered(String text) {
        // Surrounding whitespace is stripped, so "  News " is saved as "News"; input that is empty
        // or all blanks returns here and leaves the board unchanged.
        String editedName = text.trim();
        if (editedName.length() == 0) {
            return;
        }

        // The board object passed in at construction is changed in place before the agent saves
        // it.
        board.boardName = editedName;

        activity.getAgent().updateBoard(board, new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BoardInfoListActivity.reloadBoards(activity, true, false);
                    }
                });
            }
        });
    }
};
