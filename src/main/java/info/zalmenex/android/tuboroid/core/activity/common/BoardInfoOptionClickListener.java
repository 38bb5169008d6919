/*
 * Starts a board list update with the current time, the configured list source and the value 1,
 * then closes the dialog; BoardInfoSecondOptionClickListener differs only in passing 2.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import java.util.Date;

class BoardInfoOptionClickListener implements DialogInterface.OnClickListener {
    final BoardInfoListActivity activity;

    BoardInfoOptionClickListener(BoardInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateBoardList(new Date(), activity.getSettings().getBoardListSource(), 1);
        dialog.dismiss();
    }
}
