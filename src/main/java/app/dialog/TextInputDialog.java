/*
 * Shows an AlertDialog with a single EditText prefilled with initText and hands the edited text to
 * the listener when the OK button is tapped.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Objects;

public class TextInputDialog
{
	public static interface TextInputListener {
		public void onTextEntered(String text);
	}
	
	
	public static void showTextInputDialog(Activity activity, 
			String initText, int titleId, int okId, final TextInputListener listener)
	{
		final EditText editText = new EditText(activity);
		
		editText.setText(initText);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(titleId);
		builder.setView(editText);
			
		builder.setPositiveButton(okId, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read at tap time, so it reflects the user's edits rather
						// than initText.
						listener.onTextEntered(editText.getText().toString());
					}
				});
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling never reports text; the listener only hears about a confirmed entry.
				Objects.requireNonNull(listener);
			}
		});
		builder.create().show();
	}
}
