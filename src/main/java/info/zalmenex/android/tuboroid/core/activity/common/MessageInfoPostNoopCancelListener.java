/*
 * Cancel listener that does nothing; the constructor takes the post activity but keeps no
 * reference to it.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

class MessageInfoPostNoopCancelListener implements DialogInterface.OnCancelListener {

    MessageInfoPostNoopCancelListener(MessageInfoPostActivity activity) {
        super();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
