/*
 * A static helper that finishes an AlertDialog builder with a negative button, shows the dialog at
 * once, and returns it so the caller can dismiss it later.
 */
package dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {

    /**
     * Sets the negative button, then creates and shows the dialog.
     */
    public static AlertDialog showWithNegativeButton(AlertDialog.Builder b, int textId, DialogInterface.OnClickListener l) {
        b.setNegativeButton(textId, l);
        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }
}
