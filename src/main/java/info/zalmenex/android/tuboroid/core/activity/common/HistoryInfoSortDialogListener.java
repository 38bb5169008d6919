/*
 * Stores the chosen history order in the default shared preferences under "recents_order", then
 * reloads the history list.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class HistoryInfoSortDialogListener implements DialogInterface.OnClickListener {
    final HistoryInfoListActivity activity;

    HistoryInfoSortDialogListener(HistoryInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, before the preference write and reload.
        dialog.dismiss();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext()).edit();
        // Only indexes 0 and 1 are written; any other index leaves the stored order as it was, but
        // the empty edit is still committed and the list still reloads.
        switch (which) {
        case 0:
            editor.putInt("recents_order", 0);
            break;
        case 1:
            editor.putInt("recents_order", 1);
            break;
        }
        // commit writes synchronously, so the new value is in place before reloadList runs.
        editor.commit();
        activity.reloadList();
    }
}
