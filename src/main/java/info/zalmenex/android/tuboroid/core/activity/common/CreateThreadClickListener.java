/*
 * Checks that the new thread's title and body are both filled in, then asks for confirmation
 * before posting. A yes goes to ThreadCreateConfirmClickListener and a cancel to
 * ThreadCreateNoopCancelListener.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.dialog.AlertDialogs;

import jp.emprise.android.x2chGear.R;

class CreateThreadClickListener implements View.OnClickListener {
    final ThreadCreateActivity activity;

    @Override
    public void onClick(View view) {
        EditText bodyEntry = activity.findViewById(R.id.new_thread_body);

        EditText titleEntry = activity.findViewById(R.id.new_thread_title);

        // Text length is never negative, so this stops only when a field is empty; a body made
        // only of spaces still passes.
        if ((bodyEntry.getText().length() <= 0) || (titleEntry.getText().length() <= 0)) {
            return;
        }

        DialogInterface.OnClickListener ok = new ThreadCreateConfirmClickListener(activity);
        DialogInterface.OnCancelListener cancel = new ThreadCreateNoopCancelListener(activity);

        // The title comes from a resource id and the message is resolved to a string first.
        AlertDialogs.showYesNoDialog(activity, R.string.dialog_create_new_thread_notice_title,
                activity.getString(R.string.dialog_do_you_create_thread_title), ok, cancel);
    }

    CreateThreadClickListener(ThreadCreateActivity activity) {
        super();
        this.activity = activity;
    }
}
