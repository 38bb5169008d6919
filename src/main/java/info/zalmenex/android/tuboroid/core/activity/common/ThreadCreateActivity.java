/*
 * Posts a new thread to the board named by the intent URI. The post button's listener calls
 * postThread, which reads the four form fields into a ResponseData and hands it to the agent
 * together with a server config and sid. The PostListener routes every outcome to the UI thread.
 * Success closes the screen; a notice or server message opens a yes/no dialog whose yes path
 * resends a draft through the second postThread; failures show a plain alert. Each send shows
 * postDialog, and each outcome dismisses it.
 */
package info.zalmenex.android.tuboroid.core.activity.common;

import android.os.Bundle;
import android.widget.EditText;

import app.dialog.AlertDialogs;
import app.dialog.ProgressDialogHelper;
import core.ThreadPoster;

import info.zalmenex.android.tuboroid.core.activity.base.TuboroidActivity;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.common.ResponseData;
import info.zalmenex.android.tuboroid.core.data.common.ServerConfig;

import jp.emprise.android.x2chGear.R;

/**
 * The new-thread form of one board, taken from the intent URI. A created thread ends the screen
 * with RESULT_OK, which makes the thread list reload past its cache.
 */
public class ThreadCreateActivity extends TuboroidActivity {

    /**
     * There is one helper per screen, so every outcome handler can dismiss the progress that
     * startPost showed.
     */
    private final ProgressDialogHelper postDialog = new ProgressDialogHelper();

    /**
     * Builds the draft from the form. A null config or sid means the app's own.
     */
    static void postThread(ThreadCreateActivity a, ServerConfig c, String sid, boolean resend) {
        // On a resend, nothing is sent unless the post manager records the user's confirmation.
        if (resend && !a.getPostManager().isConfirmed())
            return;
        ResponseData draft = new ResponseData(textOf(a, R.id.new_thread_name), textOf(a, R.id.new_thread_mail),
                textOf(a, R.id.new_thread_title), textOf(a, R.id.new_thread_body));
        startPost(a, draft, c, sid);
    }

    /**
     * Sends the draft again, once the user has accepted the server's notice.
     */
    static void postThread(ThreadCreateActivity a, ResponseData draft) {
        if (!a.getPostManager().isConfirmed())
            return;
        startPost(a, draft, null, null);
    }

    private static String textOf(ThreadCreateActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void startPost(final ThreadCreateActivity a, final ResponseData draft, ServerConfig c, String sid) {
        // The board is resolved again on every send, from the intent URI that onCreate has already
        // checked for null.
        BoardInfo board = a.getAgent().getBoardInfo(a.getIntent().getData(), false, null);
        a.postDialog.showProgress(a, R.string.dialog_posting, null);
        // Null arguments fall back to the app's server config and saved sid, which is how resends
        // from the confirm dialog are sent.
        a.getAgent().postThread(board, draft,
                (c != null) ? c : a.getApp().getServerConfig(),
                (sid != null) ? sid : a.getApp().getSavedSid(),
                new ThreadPoster.PostListener() {
                    // The outcomes arrive on the post worker; each is handled on the UI thread.
                    @Override
                    public void onPosted() {
                        a.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                a.postDialog.dismissProgress();
                                a.setResult(RESULT_OK);
                                a.finish();
                            }
                        });
                    }

                    @Override
                    public void onPostRetryNotice(ResponseData result, String message) {
                        // A retry notice resends the server's returned draft, while a plain
                        // message resends the local draft unchanged.
                        showConfirm(a, result, message);
                    }

                    @Override
                    public void onMessage(String message) {
                        showConfirm(a, draft, message);
                    }

                    @Override
                    public void onPostFailed(String message) {
                        showFailure(a, message);
                    }

                    @Override
                    public void onConnectionError(boolean retry) {
                        // The retry flag is ignored, so every connection error ends in the same
                        // alert.
                        showFailure(a, a.getString(R.string.dialog_post_connection_error));
                    }
                });
    }

    /**
     * Yes sends the draft again (ThreadCreateConfirmListener); No or a cancel closes the form.
     */
    private static void showConfirm(final ThreadCreateActivity a, final ResponseData draft, final String message) {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.postDialog.dismissProgress();
                AlertDialogs.showYesNoDialog(a, R.string.dialog_post_title, message,
                        new ThreadCreateConfirmListener(a, draft), new ThreadCreateCancelListener(a));
            }
        });
    }

    private static void showFailure(final ThreadCreateActivity a, final String message) {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.postDialog.dismissProgress();
                // Unlike onPosted, nothing calls finish here, so the form stays open with its
                // text.
                AlertDialogs.showYesDialog(a, R.string.dialog_post_title, message, null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_create);

        // Without a board URI there is nothing to post to, so the screen closes before the button
        // is wired.
        if (getIntent().getData() == null) {
            finish();
            return;
        }
        final String boardName = getIntent().getStringExtra("board_name");
        if (boardName != null)
            setTitle(boardName);
        else
            setTitle(R.string.title_thread_create);

        findViewById(R.id.new_thread_post_button).setOnClickListener(new CreateThreadClickListener(this));
    }
}
