/*
 * Builds and shows one-shot AlertDialogs for confirmations, yes/no questions and a countdown that
 * keeps the positive button disabled for a set time. Each method configures a builder from the
 * calling Activity, wires the button listeners, makes the dialog cancelable and calls show()
 * itself. In the confirm, yes/no and countdown dialogs, the negative button forwards to the same
 * OnCancelListener that back-press or outside-touch cancellation uses, so callers handle both
 * exits in one place. The resource overloads only resolve the message string and delegate.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.widget.Button;

import app.input.FileLogger;

public class AlertDialogs 
{
	
	public static void showConfirmDialog(Activity activity,
			int titleId, int messageId, int positiveId, int neutralId,
			OnClickListener positiveListener, OnClickListener neutralListener,
			OnCancelListener cancelListener) 
	{
		String message = activity.getString(messageId);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(positiveId, positiveListener);
		builder.setNeutralButton(neutralId, neutralListener);
		// Cancel reaches cancelListener through CancelOnClickListener; a button tap dismisses
		// rather than cancels, so the callback runs once, and a null listener makes the tap just
		// close the dialog.
		builder.setNegativeButton(android.R.string.cancel, new CancelOnClickListener(cancelListener));
		builder.setCancelable(true);
		builder.setOnCancelListener(cancelListener);
		builder.create().show();
	}

	
	public static void showYesDialogWithResource(final Activity activity,
			int titleId, int messageId, final Runnable onConfirm)
	{
		showYesDialog(activity, titleId, activity.getString(messageId), onConfirm);
	}
	
	public static void showYesDialog(final Activity activity, int titleId, String message,
			final Runnable onConfirm)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(titleId);
		builder.setMessage(message);
		
		builder.setPositiveButton(android.R.string.yes,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onConfirm != null) onConfirm.run();
					}
		});
		builder.setCancelable(true);
		// Cancelling also runs onConfirm, so back-press or outside-touch acts like Yes; this
		// dialog has no No button.
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onConfirm != null) onConfirm.run();
			}
		});
		builder.create().show();
	}
	
	
	public static void showYesNoDialogWithResource(final Activity activity,
			int titleId, int messageId, OnClickListener listener, OnCancelListener cancelListener)
	{
		showYesNoDialog(activity, titleId, activity.getString(messageId), listener, cancelListener);
	}
	
	
	
	public static void showCountdownDialog(final Activity activity, int titleId, String message, final long millis,
			OnClickListener listener, final OnCancelListener cancelListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(titleId);
		builder.setMessage(message);
		
		builder.setPositiveButton(android.R.string.yes, listener);
		builder.setNegativeButton(android.R.string.no,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cancelListener != null) cancelListener.onCancel(dialog);
					}
		});
		builder.setCancelable(true);
		builder.setOnCancelListener(cancelListener);
		AlertDialog dialogObj = builder.create();
		dialogObj.show();

		// Button views exist only once the dialog is shown, so the positive button is fetched
		// after show() and stays disabled until the countdown ends.
		final Button button = dialogObj.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setEnabled(false);

		final String originalText = button.getText().toString();

		// The Handler binds to the calling thread's Looper, so this method must run on the UI
		// thread for the button updates to work.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			// The time is truncated to whole seconds. For example, 3500 ms gives 3, so the label
			// shows 3, 2 and 1 a second apart, and the fourth run, three seconds after show,
			// enables the button and restores its text. Under 1000 ms, the button is enabled on
			// the first run.
			int remaining = (int) (millis / 1000L);

			@Override
			public void run() {
				try
				{
					if (remaining == 0) {
						button.setEnabled(true);
						button.setText(originalText);
						return;
					}
					button.setText(String.format("あと%d秒", remaining));
					remaining--;
					handler.postDelayed(this, 1000L);
				}
				catch(Exception e) 
				{
					FileLogger.error("error. " + e.getMessage());
				}
			}
		});
	}

	
	public static void showYesNoDialog(Activity activity, int titleId, String message, 
			OnClickListener listener, OnCancelListener cancelListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(titleId);
		builder.setMessage(message);
		
		builder.setPositiveButton(android.R.string.yes, listener);
		builder.setNegativeButton(android.R.string.no,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cancelListener != null) cancelListener.onCancel(dialog);
					}
		});
		builder.setCancelable(true);
		builder.setOnCancelListener(cancelListener);
		builder.create().show();
	}
	
}
