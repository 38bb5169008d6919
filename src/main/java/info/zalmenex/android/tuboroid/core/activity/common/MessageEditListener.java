package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.widget.EditText;

class MessageEditListener implements DialogInterface.OnClickListener {
    final MessageInfoListActivity activity;

    final EditText editText;

    final int scope;

    MessageEditListener(MessageInfoListActivity activity, EditText editText, int scope) {
        this.activity = activity;
        this.editText = editText;
        this.scope = scope;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The text is read when the button is clicked and saved as a filter with this scope before
        // the messages refresh.
        activity.getAgent().addFilterText(editText.getText().toString(), scope);
        activity.refreshMessages(false, true);
    }
}
