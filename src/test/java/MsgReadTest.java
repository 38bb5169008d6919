/*
 * Opens the message list screen on thread Uris served by the stub server and checks the read path.
 * A signed fetch saves a session id and writes the dat cache, and that cache is read offline. The
 * screen jumps to the read place once, clears an unknown session and logs in again, and retries a
 * missing thread before offering similar threads. Cancelling the load drops it. Several tests rely
 * on the main looper's fake clock, which advanceUntil moves forward one second per poll so delayed
 * retries come due.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadInfoSimilarListActivity;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import jp.emprise.android.x2chGear.R;

/** Reading a thread through the signed session, its cache, errors and cancel. */
@RunWith(RobolectricTestRunner.class)
public class MsgReadTest {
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
     * Builds the screen for a thread id on the news board and runs it through setup; loading
     * starts from there, so callers poll the adapter count.
     */
    static MessageInfoListActivity open(long id) {
        Intent i = new Intent(TestSupport.app(), MessageInfoListActivity.class)
                .setData(Uri.parse("https://talk.jp/boards/news/" + id));
        return Robolectric.buildActivity(MessageInfoListActivity.class, i).setup().get();
    }

    static String body(MessageInfoListActivity a, int pos) {
        // Renders the row through the adapter rather than the ListView, so it works for positions
        // not laid out on screen.
        return ((TextView) a.listAdapter.getView(pos, null, a.getListView()).findViewById(R.id.message_body)).getText().toString();
    }

    /** Runs the main looper with its clock moving on, so delayed retries come due. */
    static void advanceUntil(String what, BooleanSupplier c) {
        TestSupport.idleUntil(what, () -> {
            // Each poll moves the clock one second, so a retry delayed by N seconds fires after
            // about N polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return c.getAsBoolean();
        });
    }

    @Test
    public void readsSignedThenShowsTheCacheOffline() throws Exception {
        long id = server.addThread("news", "鯖 & スレ", "一つ目", "二つ目 <b>x</b>", "三つ目");
        MessageInfoListActivity a = open(id);
        TestSupport.idleUntil("messages", () -> a.listAdapter.getCount() == 3 && a.getTitle().toString().startsWith("鯖 & "));
        // Markup in a body is kept as literal text, not rendered.
        assertEquals("二つ目 <b>x</b>", body(a, 1));
        assertNotNull(TestSupport.app().getSavedSid());
        Uri uri = Uri.parse("https://talk.jp/boards/news/" + id);
        File dat = TestSupport.app().getAgent().getMessageFile(TestSupport.app().getAgent().getThreadInfo(uri, null, 0, null));
        // The cache is written after the list fills, so it is polled for; it holds one line per
        // message.
        TestSupport.idleUntil("cache file", () -> dat.exists());
        assertEquals(3, Files.readAllLines(dat.toPath()).size());
        // With no active network the second screen reads the dat cache and shows the offline
        // toast.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MessageInfoListActivity b = open(id);
        TestSupport.idleUntil("cached messages", () -> b.listAdapter.getCount() == 3);
        assertEquals("三つ目", body(b, 2));
        assertEquals(b.getString(R.string.toast_network_is_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theJumpToTheReadPlaceIsMadeOnce() throws Exception {
        String[] bodies = new String[40];
        Arrays.fill(bodies, "本文");
        // Forty messages make the list long enough that jumping to the read place moves the first
        // visible position.
        long id = server.addThread("news", "長い", bodies);
        MessageInfoListActivity a = open(id);
        TestSupport.idleUntil("read", () -> ShadowToast.shownToastCount() == 1);
        ThreadInfo[] t = new ThreadInfo[1];
        // The callback form of getThreadInfo delivers the stored row later; the one-element array
        // carries it out of the lambda.
        a.getAgent().getThreadInfo(a.getIntent().getData(), null, 0, row -> t[0] = row);
        TestSupport.idleUntil("thread row", () -> t[0] != null);
        // Marking 20 read and saving the row through updateThreadInfo is what makes the next
        // screen open at the read place.
        t[0].readCount = 20;
        BookmarkJobsTest.await(d -> a.getAgent().updateThreadInfo(t[0], d));

        // read up to 20 of 40 cached: the read ones are put in front and the screen jumps once
        ActivityController<MessageInfoListActivity> c = Robolectric.buildActivity(MessageInfoListActivity.class, a.getIntent()).create();
        MessageInfoListActivity b = c.get();
        // The title is awaited between create and start, so the thread row is in place before the
        // screen becomes visible.
        TestSupport.idleUntil("its row", () -> "長い".equals(b.getTitle().toString()));
        c.start().postCreate(null).resume().visible();
        TestSupport.idleUntil("jumped", () -> b.getListView().getFirstVisiblePosition() > 0);
        // Back at the top, a reload must not jump again: the reload is awaited by the toast count,
        // and after a further idle the first visible position is still 0.
        b.getListView().setSelection(0);
        b.findViewById(R.id.button_toolbar_reload).performClick();
        TestSupport.idleUntil("reloaded", () -> ShadowToast.shownToastCount() == 3);
        TestSupport.idleFor(200);
        assertEquals(0, b.getListView().getFirstVisiblePosition());
    }

    @Test
    public void unknownSessionIsClearedAndTheRetryLogsIn() {
        long id = server.addThread("news", "t", "a", "b");
        // A session id the server never issued is answered with 401, which clears the saved id;
        // the list stays empty until the delayed retry logs in.
        TestSupport.app().saveSid("not-issued");
        MessageInfoListActivity a = open(id);
        TestSupport.idleUntil("401 clears the sid", () -> TestSupport.app().getSavedSid() == null);
        assertEquals(0, a.listAdapter.getCount());
        advanceUntil("retry after login", () -> a.listAdapter.getCount() == 2);
        assertNotNull(TestSupport.app().getSavedSid());
    }

    @Test
    public void missingThreadRetriesThenAsks() throws Exception {
        // No such thread on the server: the progress dialog stays up through the retries until the
        // dropped-thread message replaces it.
        MessageInfoListActivity a = open(1234567890L);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        advanceUntil("dropped dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        assertFalse(progress.isShowing());
        assertEquals(a.getString(R.string.dialog_thread_dropped_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A dropped thread with a cache shows it, retries as long, then offers the similar threads.
        File cached = dat(open(server.addThread("news", "t", "a", "b")));
        TestSupport.idleUntil("cache file", cached::exists);
        // The copy sits in the same folder under the missing id's name, so the screen finds it as
        // that thread's cache.
        Files.copy(cached.toPath(), cached.toPath().resolveSibling("1234567891.dat"));
        MessageInfoListActivity gone = open(1234567891L);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog showing when the screen opens is kept; the wait ends when another dialog, the
        // next-thread question, replaces it.
        advanceUntil("next-thread question", () -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        assertEquals(2, gone.listAdapter.getCount());
        // The positive button starts the similar-thread list; idling lets that start run before it
        // is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThreadInfoSimilarListActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
    }

    static File dat(MessageInfoListActivity a) {
        return a.getAgent().getMessageFile(a.getAgent().getThreadInfo(a.getIntent().getData(), null, 0, null));
    }

    @Test
    public void cancellingTheLoadDialogDropsTheLoad() {
        long id = server.addThread("news", "t", "a", "b");
        MessageInfoListActivity a = open(id);
        // The progress dialog is cancelled before the load ends. The login still finishes and
        // saves a session, but no messages are shown after a further 1.5 seconds of idling.
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idleUntil("login done", () -> TestSupport.app().getSavedSid() != null);
        TestSupport.idleFor(1500);
        assertEquals(0, a.listAdapter.getCount());
    }
}
