/*
 * Click listener that captures a message, its view style, a thread, a file, a title and three
 * ints. On click it posts a task to the view's queue. When the task runs, it reads the style's
 * current callback and passes it the thread, the file's absolute path, the title, the message id,
 * the stored number, the message's own number, offset and count.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.view.View;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.io.File;

class ThreadActionClickListener implements View.OnClickListener {
    final MessageInfo message;
    final MessageInfo.ViewStyle viewStyle;
    final ThreadInfo thread;
    final File file;
    final String title;
    final int number;
    final int offset;
    final int count;

    ThreadActionClickListener(final MessageInfo message, final MessageInfo.ViewStyle viewStyle,
                              final ThreadInfo thread, final File file, final String title, final int number,
                              final int offset, final int count) {
        this.message = message;
        this.viewStyle = viewStyle;
        this.thread = thread;
        this.file = file;
        this.title = title;
        this.number = number;
        this.offset = offset;
        this.count = count;
    }

    // The action is deferred until the current event has been handled
    @Override
    public void onClick(View v) {
        v.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the task runs, not when the click happens. A callback
                // set or cleared between the click and the task is therefore the one that counts.
                MessageInfo.ActionCallback callback = viewStyle.callback;
                // If no callback is set, the click has no effect.
                if (callback != null) {
                    // The stored number comes before message.getNumber(). Both are ints, so
                    // swapping them would still compile.
                    callback.onAction(thread, file.getAbsolutePath(), title, message.id, number,
                            message.getNumber(), offset, count);
                }
            }
        });
    }
}
