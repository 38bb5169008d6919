/*
 * Opens the post screen for the current thread with reply text built from one message: choice 0
 * gives just a reply anchor, and choice 1 adds the quoted message body. The text goes in the
 * "KEY_THREAD_DEFAULT_TEXT" extra, and the screen is opened for a result with request code 1.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;

class MessageInfoQuoteClickListener implements DialogInterface.OnClickListener {
    final MessageInfoListActivity activity;
    final MessageInfo message;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        String body;
        switch (which) {
        case 0:
            intent = new Intent(activity, MessageInfoPostActivity.class);
            intent.setData(Uri.parse(activity.threadInfo.getThreadUri()));
            // For message 12 this gives ">>12\n".
            body = ">>" + message.number + "\n";
            break;
        case 1:
            intent = new Intent(activity, MessageInfoPostActivity.class);
            intent.setData(Uri.parse(activity.threadInfo.getThreadUri()));
            // reply anchor followed by every line of the message prefixed with "> "
            StringBuilder builder = new StringBuilder();
            builder.append(">>");
            builder.append(message.number);
            builder.append("\n");
            // Any line-ending style splits the body; for message 12 with body "a\r\nb" the result
            // is ">>12\n> a\n> b\n". String.split drops trailing empty pieces, so blank lines at
            // the end of the body are not quoted.
            for (String line : message.body.split("(\\r\\n|\\r|\\n)")) {
                builder.append("> ");
                builder.append(line);
                builder.append("\n");
            }
            body = builder.toString();
            break;
        default:
            // Other indexes return without opening anything.
            return;
        }
        intent.putExtra("KEY_THREAD_DEFAULT_TEXT", body);
        activity.startActivityForResult(intent, 1);
    }

    MessageInfoQuoteClickListener(MessageInfoListActivity activity, MessageInfo message) {
        super();
        this.activity = activity;
        this.message = message;
    }
}
