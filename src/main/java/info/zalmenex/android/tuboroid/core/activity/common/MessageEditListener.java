package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.widget.EditText;

class MessageEditListener implements DialogInterface.OnClickListener {
    final MessageInfoListActivity activity;

    final EditText editText;

    final int threadIndex;

    MessageEditListener(MessageInfoListActivity activity, EditText editText, int threadIndex) {
        this.activity = activity;
        this.editText = editText;
        this.threadIndex = threadIndex;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The text is read when the button is clicked and saved as a filter for threadIndex before
        // the messages refresh.
        activity.getAgent().addFilterText(editText.getText().toString(), threadIndex);
        activity.refreshMessages(false, true);
    }
}
