/*
 * Starts a board list update with the current time, the configured board list source and the value
 * 2 as the last argument, then dismisses the dialog.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import java.util.Date;

class BoardInfoSecondOptionClickListener implements DialogInterface.OnClickListener {
    final BoardInfoListActivity activity;

    BoardInfoSecondOptionClickListener(BoardInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateBoardList(new Date(), activity.getSettings().getBoardListSource(), 2);
        dialog.dismiss();
    }
}
