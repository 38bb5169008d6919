/*
 * Adapts an OnCancelListener to a button click, so a dialog button can run the cancel callback; a
 * null listener makes the click do nothing.
 */
package app.dialog;

import android.content.DialogInterface;

	class CancelOnClickListener implements DialogInterface.OnClickListener {
		final DialogInterface.OnCancelListener cancelListener;
		CancelOnClickListener(DialogInterface.OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (cancelListener != null) {
				cancelListener.onCancel(dialog);
			}
		}
	}
