/*
 * Checks the message screen's filters end to end. They are set through the context menu's あぼーん
 * entry and its choices, and through the NG-word dialog from the options menu. The filters are
 * stored, so a reopened screen and a newly built agent apply them. row forces a measure and layout
 * so list children exist before they are clicked, and both helpers are shared with the other
 * message tests. The second test loads a hand-written dat file offline to show that a message
 * without an author key gets fewer choices.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import agent.TuboroidAgent;
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;

/** あぼーん, 透明あぼーん, NG key and NG word from the message screen, kept across reopening. */
@RunWith(RobolectricTestRunner.class)
public class MsgFilterTest {
    private TalkStubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Long-presses the row, picks the context menu's あぼーん, then the given choice. */
    static void aborn(MessageInfoListActivity a, int row, int choice) {
        // The context menu needs the child view, hence row first; item 0 of that menu is あぼーん, and
        // the next dialog lists its choices.
        a.getListView().showContextMenuForChild(row(a, row));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    /** The shown row view, laid out and attached like on a screen. */
    static View row(MessageInfoListActivity a, int row) {
        ListView lv = a.getListView();
        // Without a measure and layout pass the ListView has no child views, and getChildAt
        // returns null; the fixed 480 by 2000 size gives the rows room to be created.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        return lv.getChildAt(row);
    }

    @Test
    public void filtersHideRowsAndStayAfterReopening() {
        long id = server.addThread("news", "t", "one", "two", "spam three", "four");
        MessageInfoListActivity a = MsgReadTest.open(id);
        TestSupport.idleUntil("messages", () -> a.listAdapter.getCount() == 4);
        // Choice 3 on row 1 hides that row entirely, so the count drops from 4 to 3; choice 2 on
        // row 0 keeps the row and shows a placeholder.
        aborn(a, 1, 3);
        TestSupport.idleUntil("transparent delete", () -> a.listAdapter.getCount() == 3);
        aborn(a, 0, 2);
        // Menu item 40 opens the NG-word dialog; the word matches the third message, which now
        // sits at row 1, so both row 0 and row 1 show the placeholder.
        shadowOf(a).getOptionsMenu().performIdentifierAction(40, 0);
        AlertDialog ng = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ng).getView()).setText("spam");
        ng.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("placeholders", () -> MsgReadTest.body(a, 0).equals("あぼーん") && MsgReadTest.body(a, 1).equals("あぼーん"));

        // The reopened screen rebuilds from storage, so the hidden row stays gone and both
        // placeholders come back.
        MessageInfoListActivity b = MsgReadTest.open(id);
        TestSupport.idleUntil("reopened", () -> b.listAdapter.getCount() == 3 && MsgReadTest.body(b, 1).equals("あぼーん"));
        assertEquals("あぼーん", MsgReadTest.body(b, 0));
        MessageInfo four = (MessageInfo) b.listAdapter.getItemAt(2);
        // Choice 1 on the row holding message four hides it transparently, dropping the count to
        // 2.
        aborn(b, 2, 1);
        TestSupport.idleUntil("NG transparent key", () -> b.listAdapter.getCount() == 2);
        // a new agent reads the filters from the database, as after a restart
        TuboroidAgent fresh = new TuboroidAgent(TestSupport.app());
        // The new agent reports this filter only if it was stored, not just kept in the first
        // agent's memory.
        assertEquals(2, fresh.getFilterType(TestSupport.app().getAgent().getThreadInfo(b.getIntent().getData(), null, 0, null), four));
    }

    @Test
    public void aMessageWithoutAuthorKeyGetsTheTwoItemChoice() throws Exception {
        TuboroidAgent agent = TestSupport.app().getAgent();
        File dat = agent.getMessageFile(agent.getThreadInfo(Uri.parse("https://talk.jp/boards/news/1700000000"), null, 0, null));
        dat.getParentFile().mkdirs();
        // Two dat lines: the first has an empty name and no ID token in its date field, the second
        // carries an ID token, the author key the wider choice list relies on.
        Files.write(dat.toPath(), "<><>2026/12/16(水) 00:00:00.00<>no key<>t\nname<><>2026/12/16(水) 00:00:01.00 ID:abcd1234<>keyed<>\n".getBytes("UTF-8"));
        // With no active network the screen shows the cached file instead of fetching.
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MessageInfoListActivity a = MsgReadTest.open(1700000000);
        TestSupport.idleUntil("cached messages", () -> a.listAdapter.getCount() == 2);
        a.getListView().showContextMenuForChild(row(a, 1));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The keyed message gets four choices; the keyless one, checked below, gets only two.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Choice 1 removes the keyless message transparently, leaving only the keyed one.
        aborn(a, 0, 1);
        TestSupport.idleUntil("transparent delete", () -> a.listAdapter.getCount() == 1);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        assertEquals("keyed", MsgReadTest.body(a, 0));
    }
}
