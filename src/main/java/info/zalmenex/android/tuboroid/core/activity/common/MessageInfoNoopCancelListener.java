/*
 * Cancel listener for the thread-dropped question in MessageInfoListActivity; it ignores its
 * activity argument and leaves the shown list unchanged.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

/**
 * Gives the dialog an explicit cancel listener that leaves the list as it is.
 */
class MessageInfoNoopCancelListener implements DialogInterface.OnCancelListener {
    MessageInfoNoopCancelListener(MessageInfoListActivity activity) {
    }

    // Cancelling the dialog does nothing
    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
