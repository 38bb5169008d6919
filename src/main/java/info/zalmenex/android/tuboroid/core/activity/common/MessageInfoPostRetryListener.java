/*
 * Retries a post: marks the post manager confirmed, then calls sendPost with the post data and
 * resend flag given at construction.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import info.zalmenex.android.tuboroid.core.data.common.ThreadData;

class MessageInfoPostRetryListener implements DialogInterface.OnClickListener {
    final MessageInfoPostActivity activity;
    final ThreadData postInfo;
    final boolean resend;

    MessageInfoPostRetryListener(MessageInfoPostActivity activity, ThreadData postInfo, boolean resend) {
        super();
        this.activity = activity;
        this.postInfo = postInfo;
        this.resend = resend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirmation is set first, so the retried send starts with the post manager already
        // flagged.
        activity.getPostManager().setConfirmed(true);
        MessageInfoPostActivity.sendPost(activity, postInfo, resend);
    }

}
