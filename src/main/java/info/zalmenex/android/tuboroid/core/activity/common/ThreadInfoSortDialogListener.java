/*
 * Saves the chosen thread sort order and applies it to the thread list.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ThreadInfoSortDialogListener implements DialogInterface.OnClickListener {
    final ThreadInfoListActivity activity;

    ThreadInfoSortDialogListener(ThreadInfoListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext()).edit();
        // Unlike the history sort listener, the dialog index is stored as is, so every choice
        // becomes the saved order.
        editor.putInt("PREF_KEY_THREAD_SORT_ORDER", which);
        editor.commit();

        // commit has finished writing before the same index is applied to the list.
        ThreadInfoListActivity.applySortOrder(activity, which);
    }
};
