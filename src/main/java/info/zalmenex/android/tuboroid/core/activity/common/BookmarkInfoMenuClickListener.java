/*
 * Handles the bookmark submenu: each known choice first opens a yes/no confirmation, and only a
 * yes starts the adapter work. The adapter then hands its result to BookmarkInfoAutoSortListener
 * for auto sort or to BookmarkInfoDeleteFilledListener for deleting filled threads.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import adapter.BookmarkListAdapter;
import app.dialog.AlertDialogs;

import jp.emprise.android.x2chGear.R;

class BookmarkInfoMenuClickListener implements DialogInterface.OnClickListener {

    final BookmarkInfoListActivity activity;

    BookmarkInfoMenuClickListener(BookmarkInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int title;
        final int text;
        DialogInterface.OnClickListener yesListener;
        // Choice 0 is auto sort and choice 1 is delete filled; any other index returns without
        // showing a dialog, so title and text are always set when the dialog is built.
        switch (which) {
        case 0:
            title = R.string.label_submenu_auto_sort;
            text = R.string.dialog_text_auto_sort;
            // The cast requires the activity's list adapter to be a BookmarkListAdapter at the
            // moment yes is tapped; any other adapter type throws ClassCastException.
            yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((BookmarkListAdapter) activity.getListAdapter())
                    .sortItems(new BookmarkInfoAutoSortListener(activity));
                }
            };
            break;

        case 1:
            title = R.string.label_submenu_delete_filled;
            text = R.string.dialog_text_delete_filled_threads;
            yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((BookmarkListAdapter) activity.getListAdapter())
                    .findFilledItems(new BookmarkInfoDeleteFilledListener(activity));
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
