/*
 * Handles the history submenu: choice 0 offers deleting filled threads and choice 1 offers
 * deleting threads that are not bookmarked, each behind a yes/no confirmation. Only a yes calls
 * the adapter, which hands its selection to HistoryInfoDeleteFilledListener or
 * HistoryLoadListener.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import adapter.HistoryListAdapter;
import app.dialog.AlertDialogs;

import jp.emprise.android.x2chGear.R;

class HistoryInfoMenuClickListener implements DialogInterface.OnClickListener {

    final HistoryInfoListActivity activity;

    HistoryInfoMenuClickListener(HistoryInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int title;
        final int text;
        DialogInterface.OnClickListener yesListener;
        // Any index other than 0 or 1 returns before a dialog is built, so title and text are
        // always set when the dialog is shown.
        switch (which) {
        case 0:
            title = R.string.label_submenu_delete_filled;
            text = R.string.dialog_text_delete_filled_threads;
            // The cast requires the activity's list adapter to be a HistoryListAdapter when yes is
            // tapped.
            yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HistoryListAdapter) activity.getListAdapter())
                    .findFilledItems(new HistoryInfoDeleteFilledListener(activity));
                }

            };
            break;
        case 1:
            title = R.string.label_submenu_delete_except_bookmark;
            text = R.string.dialog_text_delete_threads_except_bookmark;
            // Same pattern as choice 0, but the adapter is asked for items other than bookmarks.
            yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HistoryListAdapter) activity.getListAdapter())
                    .findItemsExceptBookmarks(new HistoryLoadListener(activity));
                }
            };
            break;
        default:
            return;
        }
        // No listener is given for the no button.
        AlertDialogs.showYesNoDialogWithResource(activity, title, text, yesListener,
                null);
    }

}
