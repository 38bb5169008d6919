/*
 * Toggles the name field on the post screen between "!ninja" and empty.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.view.View;
import android.widget.EditText;

import jp.emprise.android.x2chGear.R;

class MessageInfoPostNameToggleListener implements View.OnClickListener {
	final MessageInfoPostActivity activity;

	MessageInfoPostNameToggleListener(MessageInfoPostActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
    EditText nameEntry = activity.findViewById(R.id.entry_edit_name);
    // Only an empty field gets "!ninja"; any other text, for example "foo", is cleared.
    nameEntry.setText(nameEntry.getText().length() == 0 ? "!ninja" : "");
	}

}
