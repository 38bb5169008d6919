/*
 * Confirm button listener for thread creation: it marks the post manager as confirmed and then
 * posts the held draft through ThreadCreateActivity.postThread. The flag is set before posting, so
 * the post runs only after confirmation is recorded.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;

import info.zalmenex.android.tuboroid.core.data.common.ResponseData;

class ThreadCreateConfirmListener implements DialogInterface.OnClickListener {
    final ThreadCreateActivity activity;

    final ResponseData threadDraft;

    ThreadCreateConfirmListener(ThreadCreateActivity activity, ResponseData threadDraft) {
        this.activity = activity;
        this.threadDraft = threadDraft;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.getPostManager().setConfirmed(true);
        ThreadCreateActivity.postThread(activity, threadDraft);
    }
}
