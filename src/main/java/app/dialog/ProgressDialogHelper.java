/*
 * Holds at most one indeterminate progress dialog per instance; showProgress does nothing while
 * one is held.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class ProgressDialogHelper {
	
	protected ProgressDialog progressDialog;
	
	public void showProgress(Activity activity, int messageId,
			DialogInterface.OnCancelListener cancelListener)
	{
		if (progressDialog != null) return;
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(messageId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
	}
	
	
	public void dismissProgress() {
		if (progressDialog != null) {
			// The listener is removed first so this programmatic cancel does not reach the
			// caller's cancel callback; clearing the field lets showProgress show a dialog again.
			progressDialog.setOnCancelListener(null);
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
}
