/*
 * Confirms a pending post and sends it, using the post data and resend flag given at construction.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import info.zalmenex.android.tuboroid.core.data.common.ThreadData;

class MessageInfoPostPositiveListener implements DialogInterface.OnClickListener {
    final MessageInfoPostActivity activity;
    final ThreadData postInfo;
    final boolean resend;

    MessageInfoPostPositiveListener(MessageInfoPostActivity activity, ThreadData postInfo, boolean resend) {
        super();
        this.activity = activity;
        this.postInfo = postInfo;
        this.resend = resend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before sendPost, so the post manager already reports confirmed when the
        // send begins.
        activity.getPostManager().setConfirmed(true);
        MessageInfoPostActivity.sendPost(activity, postInfo, resend);
    }

}
