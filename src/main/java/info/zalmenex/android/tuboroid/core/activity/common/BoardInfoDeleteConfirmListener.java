/*
 * Deletes one board after the user confirms it in a dialog, then refreshes the board list. The
 * activity and board are fixed at construction, and the reload is posted to the UI thread from the
 * agent's completion callback.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

class BoardInfoDeleteConfirmListener implements DialogInterface.OnClickListener {
    final BoardInfoListActivity activity;
    final BoardInfo board;

    BoardInfoDeleteConfirmListener(BoardInfoListActivity activity, BoardInfo board) {
        super();
        this.activity = activity;
        this.board = board;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The reload runs only when the agent calls back, so the list is rebuilt after the
        // deletion and not before.
        activity.getAgent().deleteBoard(board, new Runnable() {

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
}
