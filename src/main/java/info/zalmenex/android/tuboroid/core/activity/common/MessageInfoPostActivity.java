/*
 * Reply form for one thread: it reads name, mail and body from the layout, sends them through the
 * agent's postEntry, and turns each outcome of the post listener into UI on the main thread. A
 * success finishes the screen with RESULT_OK, which MessageInfoListActivity uses to reload; a
 * server notice or retry notice asks before a resend, and failures offer the thread in a browser.
 * onCreate closes the form if there is no URI, offers the browser when the URI names no thread,
 * and otherwise puts any default text into the body and wires the buttons.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import app.dialog.AlertDialogs;
import app.dialog.ProgressDialogHelper;
import core.EntryPoster;

import info.zalmenex.android.tuboroid.core.activity.base.TuboroidActivity;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;
import info.zalmenex.android.tuboroid.core.data.common.ThreadData;

import jp.emprise.android.x2chGear.R;

/**
 * The reply form of one thread, taken from the intent URI. A posted reply ends the screen with
 * RESULT_OK; every other outcome is shown in a dialog.
 */
public class MessageInfoPostActivity extends TuboroidActivity {

    /**
     * Set in onCreate from the intent URI; every post method below relies on it.
     */
    ThreadInfo threadInfo;

    /**
     * One helper is shared by every post, so each outcome dismisses the same progress dialog.
     */
    private final ProgressDialogHelper postDialog = new ProgressDialogHelper();

    /**
     * A null config or sid means the app's own (getServerConfig, getSavedSid).
     */
    static void postMessage(MessageInfoPostActivity a, ServerConfig c, String sid) {
        final String name = ((EditText) a.findViewById(R.id.entry_edit_name)).getText().toString();
        final ThreadData d = new ThreadData(String.valueOf(a.threadInfo.threadId), name, "");
        d.mail = ((EditText) a.findViewById(R.id.entry_edit_mail)).getText().toString();
        d.message = ((EditText) a.findViewById(R.id.entry_edit_body)).getText().toString();
        // An empty name is sent as anonymous.
        d.named = name.length() > 0;
        // A first send always goes out, because the confirmation check applies only to resends.
        sendPost(a, d, false, c, sid);
    }

    /**
     * A resend goes out only after the user has accepted the server's notice.
     */
    static void sendPost(MessageInfoPostActivity a, ThreadData d, boolean resend) {
        // Passing null for both config and sid makes the private overload use the app's saved
        // values.
        sendPost(a, d, resend, null, null);
    }

    private static void sendPost(final MessageInfoPostActivity a, final ThreadData d, boolean resend,
            ServerConfig c, String sid) {
        if (resend && !a.getPostManager().isConfirmed())
            return;
        // The progress dialog has no cancel listener; it goes away only when one of the outcomes
        // below dismisses it.
        a.postDialog.showProgress(a, R.string.dialog_posting, null);
        a.getAgent().postEntry(a.threadInfo, d,
                (c != null) ? c : a.getApp().getServerConfig(),
                (sid != null) ? sid : a.getApp().getSavedSid(),
                new EntryPoster.PostListener() {
                    // The outcomes arrive on the post worker; each is handled on the UI thread.
                    @Override
                    public void onPosted() {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                a.postDialog.dismissProgress();
                                // MessageInfoListActivity sees RESULT_OK for request code 1 and
                                // reloads the thread.
                                a.setResult(RESULT_OK);
                                a.finish();
                            }
                        });
                    }

                    @Override
                    public void onMessage(final String message) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                a.postDialog.dismissProgress();
                                // Yes gives the same post data with resend set to true, so
                                // sendPost runs it only after the post manager reports
                                // confirmation.
                                AlertDialogs.showYesNoDialog(a, R.string.dialog_post_title, message,
                                        new MessageInfoPostPositiveListener(a, d, true),
                                        new MessageInfoPostNoopCancelListener(a));
                            }
                        });
                    }

                    @Override
                    public void onPostRetryNotice(final ThreadData result, final String message, final long retryTime) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                a.postDialog.dismissProgress();
                                // The countdown uses the server's retry time, and a retry sends
                                // the ThreadData returned with the notice rather than the
                                // original.
                                AlertDialogs.showCountdownDialog(a, R.string.dialog_post_title, message, retryTime,
                                        new MessageInfoPostRetryListener(a, result, true),
                                        new MessageInfoPostNoopCancelListener(a));
                            }
                        });
                    }

                    @Override
                    public void onPostFailed(final String message) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFailure(a, message);
                            }
                        });
                    }

                    @Override
                    public void onConnectionError(boolean retry) {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A connection error ends in the same browser-or-close dialog as a
                                // rejected post.
                                showFailure(a, a.getString(R.string.dialog_post_connection_error));
                            }
                        });
                    }
                });
    }

    /**
     * Yes opens the thread in a browser; No or a cancel closes the form.
     */
    private static void showFailure(MessageInfoPostActivity a, String message) {
        a.postDialog.dismissProgress();
        // Also dismisses the progress dialog, which both failure paths rely on.
        AlertDialogs.showYesNoDialog(a, R.string.dialog_post_title, message,
                new MessageInfoOpenBrowserListener(a, a.threadInfo.getThreadUri()),
                new MessageInfoPostDismissListener(a));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info_post);
        setTitle(R.string.title_message_post);

        final Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        // No callback is passed, so only the ThreadInfo returned immediately is used.
        threadInfo = getAgent().getThreadInfo(uri, null, 0, null);
        // A URL that names no thread cannot be replied to here; the browser is offered instead.
        if (threadInfo.threadId == 0) {
            // The form stays empty and unwired on this path; the only way out is the dialog.
            AlertDialogs.showYesNoDialog(this, R.string.dialog_post_title, getString(R.string.dialog_post_no_thread),
                    new MessageInfoOpenBrowserListener(this, uri.toString()), new MessageInfoPostCancelListener(this));
            return;
        }

        final EditText body = findViewById(R.id.entry_edit_body);
        final String defaultText = getIntent().getStringExtra("KEY_THREAD_DEFAULT_TEXT");
        if (defaultText != null) {
            body.setText(defaultText);
            // The cursor is placed after the default text, for example after a ">>12" anchor line,
            // so typing continues below it.
            body.setSelection(body.getText().length());
        }

        findViewById(R.id.entry_button_post).setOnClickListener(new PostClickListener(this));
        findViewById(R.id.entry_button_ninja).setOnClickListener(new MessageInfoPostNameToggleListener(this));

        final ToggleButton toggle = findViewById(R.id.entry_toggle_aa);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle listener receives the typeface from the view settings, the body's current
        // typeface and the input method manager together.
        toggle.setOnClickListener(new MessagePostToggleListener(this, toggle, body,
                getApp().viewSettings.getTypeface(), body.getTypeface(), imm));
    }
}
