/*
 * Posts replies and new threads through the real screens against the stub server and checks how
 * each answer is handled. The cases are a write-key confirmation with an optional countdown, and
 * the body, name and AA controls. A board that needs a login gets a resend after logging in, an
 * error answer falls back to the browser, and a created thread makes the thread list reload. post
 * clicks the button and hands off to answer, which waits for a new dialog, confirms write-key
 * dialogs and recurses until a final answer. countdowns counts write-key dialogs whose button
 * started disabled.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoPostActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadCreateActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadInfoListActivity;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;
import jp.emprise.android.x2chGear.R;

/** Replies and new threads through the signed post, the write-key handshake, the error answers and the resend after
 * the talk account login. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private TalkStubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the post screen directly on a thread Uri, without going through the list screen.
     */
    static MessageInfoPostActivity form(String threadUrl) {
        Intent i = new Intent(TestSupport.app(), MessageInfoPostActivity.class).setData(Uri.parse(threadUrl));
        return Robolectric.buildActivity(MessageInfoPostActivity.class, i).setup().get();
    }

    /**
     * Static, so it keeps counting across tests in the same class; tests compare against the value
     * read before posting rather than against zero.
     */
    static int countdowns;

    static AlertDialog post(Activity p) {
        // The dialog showing before the click is kept, so answer can tell a new dialog from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        p.findViewById(R.id.entry_button_post).performClick();
        return answer(p, before);
    }

    /** Waits for the answer to a post; a write-key answer is confirmed, after its countdown if it has one. */

    static AlertDialog answer(Activity p, AlertDialog before) {
        // A progress dialog is not an answer, so the wait goes past it; a finishing screen also
        // ends the wait, since it leaves no new dialog to read.
        TestSupport.idleUntil("answer", () -> p.isFinishing() || (ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog whose message starts with the write-key text is confirmed; any other
        // dialog, or a finishing screen, is returned as the final answer.
        if (p.isFinishing() || !shadowOf(d).getMessage().toString().startsWith("A new write key")) {
            return d;
        }
        Button yes = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // A disabled positive button means a countdown is running; the clock is advanced until the
        // button enables, and the counter records it.
        if (!yes.isEnabled()) {
            countdowns++;
            MsgReadTest.advanceUntil("countdown", yes::isEnabled);
        }
        yes.performClick();
        // Confirming sends the post again, so the next answer is awaited against this dialog.
        return answer(p, d);
    }

    @Test
    public void replyPassesTheWriteKeyCountdownAndTheThreadReloads() {
        long id = server.addThread("news", "t", "first");
        MessageInfoListActivity list = MsgReadTest.open(id);
        TestSupport.idleUntil("messages", () -> list.listAdapter.getCount() == 1);
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult reply = shadowOf(list).getNextStartedActivityForResult();
        MessageInfoPostActivity p = Robolectric.buildActivity(MessageInfoPostActivity.class, reply.intent).setup().get();
        EditText body = p.findViewById(R.id.entry_edit_body);
        EditText name = p.findViewById(R.id.entry_edit_name);
        // The reply intent from the list prefills the body with an anchor to message 1.
        assertEquals(">>1\n", body.getText().toString());

        p.findViewById(R.id.entry_toggle_aa).performClick();
        // The AA toggle switches the body to the typeface from the app's view settings.
        assertSame(p.getApp().viewSettings.getTypeface(), body.getTypeface());
        // The ninja button toggles the name between !ninja and empty; the third click leaves
        // !ninja set for the post.
        p.findViewById(R.id.entry_button_ninja).performClick();
        assertEquals("!ninja", name.getText().toString());
        p.findViewById(R.id.entry_button_ninja).performClick();
        assertEquals("", name.getText().toString());
        p.findViewById(R.id.entry_button_ninja).performClick();

        // An empty body must not start a post: after 300 ms the latest dialog is still the one
        // from before the click.
        body.setText("");
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        p.findViewById(R.id.entry_button_post).performClick();
        TestSupport.idleFor(300);
        assertSame("an empty body posts nothing", shown, ShadowDialog.getLatestDialog());
        body.setText("hello");
        // Exactly one write-key dialog with a countdown must appear during this post.
        int counted = countdowns;
        post(p);
        assertEquals(counted + 1, countdowns);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        // Handing the result back to the list makes it reload, so the new message, with its name
        // and body, appears as row 1.
        shadowOf(list).receiveResult(reply.intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil("reloaded", () -> list.listAdapter.getCount() == 2);
        MessageInfo m = (MessageInfo) list.listAdapter.getItemAt(1);
        assertEquals("!ninja", m.name);
        assertEquals("hello", m.body);
    }

    @Test
    public void loginBoardUrlErrorJsonAndResendAfterLogin() {
        // The vip board is set up so that a post to it is answered with a dialog whose message is
        // a login page address ending in six digits.
        server.addBoard("x", "login", "vip", true, "");
        long id = server.addThread("vip", "t", "first");
        MessageInfoPostActivity p = form("https://talk.jp/boards/vip/" + id);
        ((EditText) p.findViewById(R.id.entry_edit_body)).setText("hi");
        AlertDialog d = post(p);
        assertTrue(shadowOf(d).getMessage().toString().matches("https://talk\\.jp/a/\\d{6}"));

        // Credentials are stored as preferences before the login helper runs; after it succeeds,
        // the same dialog's positive button resends the post.
        PreferenceManager.getDefaultSharedPreferences(p).edit().putString("talk_login_id", TestSupport.ACCOUNT_ID)
                .putString("talk_login_password", TestSupport.ACCOUNT_PW).commit();
        assertEquals("ログインしました", TalkLoginTest.login());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(p, d);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        // A thread id the server lacks gives an error answer whose text becomes the dialog
        // message.
        MessageInfoPostActivity q = form("https://talk.jp/boards/news/1234567890");
        ((EditText) q.findViewById(R.id.entry_edit_body)).setText("hi");
        d = post(q);
        assertEquals("thread not found", shadowOf(d).getMessage().toString());
        // With the custom tab preference off, the positive button opens the thread page through a
        // plain ACTION_VIEW intent.
        PreferenceManager.getDefaultSharedPreferences(q).edit().putBoolean("pref_use_chrome_tab_key", false).commit();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        Intent browser = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://talk.jp/boards/news/1234567890", browser.getDataString());
    }

    @Test
    public void createThreadFromTheThreadList() throws Exception {
        server.addThread("news", "old", "a");
        ActivityController<ThreadInfoListActivity> c = Robolectric.buildActivity(ThreadInfoListActivity.class,
                new Intent().setData(Uri.parse("https://talk.jp/boards/news"))).setup();
        ThreadInfoListActivity list = c.get();
        TestSupport.idleUntil("threads", () -> list.getListAdapter().getCount() == 1);
        // Menu item 50 starts the thread creation screen for result.
        shadowOf(list).getOptionsMenu().performIdentifierAction(50, 0);
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        ThreadCreateActivity p = Robolectric.buildActivity(ThreadCreateActivity.class, create.intent).setup().get();
        ((EditText) p.findViewById(R.id.new_thread_body)).setText("body");
        p.findViewById(R.id.new_thread_post_button).performClick();
        // With only a body and no title, the post button shows no confirmation dialog.
        assertNull("an empty title asks nothing", ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) p.findViewById(R.id.new_thread_title)).setText("新スレ");
        p.findViewById(R.id.new_thread_post_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(p, confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The server's subject list must now show the new title with a count of one message.
        assertTrue(TestSupport.fetch("https://classic.talk-platform.com/news/subject.txt").contains("<>新スレ (1)"));

        shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, null);
        // A pause and resume after the result make the list fetch again, so it shows two threads
        // instead of the cached one.
        c.pause().resume();
        TestSupport.idleUntil("list reloaded past the cache", () -> list.getListAdapter().getCount() == 2);
    }
}
