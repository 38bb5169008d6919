/*
 * Copies details of one thread to the clipboard from a menu choice and shows a long "copied"
 * toast.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.Toast;

import toast.ToastHelper;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import jp.emprise.android.x2chGear.R;

class ThreadInfoCopyClickListener implements DialogInterface.OnClickListener {

    final ThreadInfoListActivity activity;
    final ThreadInfo thread;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "clipboard" is the system clipboard service name; the result is cast to the text-only
        // android.text.ClipboardManager.
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");

        String copyText;

        // 0 copies the thread name, 1 its URI, and 2 the name and the URI on two lines; any other
        // index returns before the clipboard or the toast is touched.
        switch (which) {
        case 0:
            copyText = thread.threadName;
            break;
        case 1:
            copyText = thread.getThreadUri();
            break;
        case 2:
            copyText = thread.threadName + "\n" + thread.getThreadUri();
            break;
        default:
            return;
        }

        clipboardManager.setText(copyText);

        ToastHelper.show(activity.getApplicationContext(), R.string.toast_copied, Toast.LENGTH_LONG);
    }

    ThreadInfoCopyClickListener(ThreadInfoListActivity activity, ThreadInfo thread) {
        super();
        this.activity = activity;
        this.thread = thread;
    }

}
