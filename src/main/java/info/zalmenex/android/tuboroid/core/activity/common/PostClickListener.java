/*
 * Post button listener that reads the body field of the posting screen and calls
 * MessageInfoPostActivity.postMessage with two null arguments, but only when the body holds at
 * least one character.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.view.View;
import android.widget.EditText;

import jp.emprise.android.x2chGear.R;

class PostClickListener implements View.OnClickListener {
    final MessageInfoPostActivity activity;

    PostClickListener(MessageInfoPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText editText = activity.findViewById(R.id.entry_edit_body);

        // Only post when the body is not empty
        if (editText.getText().length() != 0) {
            MessageInfoPostActivity.postMessage(activity, null, null);
        }
    }
}
