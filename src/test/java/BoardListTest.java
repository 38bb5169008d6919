/*
 * Drives the board list screen under Robolectric against a stub talk server started fresh for each
 * test. It checks two things: the grouped rows the screen shows and the tab-separated board file
 * it keeps in the app's files directory. Each test builds the activity, polls through TestSupport
 * until the rows text reaches an expected value, then acts through the expandable list, its
 * context menu dialogs or the options menu. SERVED and FILE describe the same two stub boards in
 * the row and file formats, so both must change together with the stub's board set.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import info.zalmenex.android.tuboroid.core.activity.common.BoardInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.BookmarkInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadInfoListActivity;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

/** The board list screen from the launcher, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BoardListTest {
    /**
     * Space-separated category:name pairs in the exact form rows() produces for the stub's two
     * boards.
     */
    private static final String SERVED = "ニュース:ニュース速報 雑談:なんでも雑談";
    /**
     * One line per board holding name, category, host and directory separated by tabs, in list
     * order; the first pair of SERVED becomes the first line here.
     */
    private static final String FILE = "ニュース速報\tニュース\tclassic.talk-platform.com\tnews\n"
            + "なんでも雑談\t雑談\tclassic.talk-platform.com\tchat\n";
    private TalkStubServer server;
    /**
     * Second HTTP server, created only by the HTML source test and null in every other test, hence
     * the check in tearDown.
     */
    private HttpServer page;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        if (page != null) {
            page.stop(0);
        }
    }

    /**
     * The package's launch intent; the launcher test shows this intent makes the screen forward to
     * the last list shown, which a bare Intent does not.
     */
    private static Intent launcher() {
        return TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
    }

    /**
     * setup() takes the activity through create, start and resume, but the rows fill in
     * asynchronously, so this polls until they equal the expected text before handing the activity
     * back.
     */
    private static BoardInfoListActivity start(ActivityController<BoardInfoListActivity> c, String rows) {
        BoardInfoListActivity a = c.setup().get();
        TestSupport.idleUntil(rows, () -> rows(a).equals(rows));
        return a;
    }

    private static BoardInfoListActivity start(String rows) {
        return start(Robolectric.buildActivity(BoardInfoListActivity.class, launcher()), rows);
    }

    /** Each board as category:name, in list order. */
    private static String rows(BoardInfoListActivity a) {
        ExpandableListAdapter adapter = a.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child adds a leading space, so two boards give " a:x b:y" and the trim
                // removes only the first space; a group with no children adds nothing.
                sb.append(' ').append(adapter.getGroup(g)).append(':').append(((BoardInfo) adapter.getChild(g, c)).boardName);
            }
        }
        return sb.toString().trim();
    }

    private static File boardFile() {
        return new File(TestSupport.app().getFilesDir(), "boards.txt");
    }

    private static String readBoardFile() throws Exception {
        return new String(Files.readAllBytes(boardFile().toPath()), "UTF-8");
    }

    /** Long-presses the first board of the first category and picks a context menu item. */
    private static AlertDialog contextMenu(BoardInfoListActivity a, int item) {
        ExpandableListView list = a.getExpandableListView();
        list.expandGroup(0);
        // Gives the expanded rows time to lay out so getChildAt can find them.
        TestSupport.idleFor(50);
        // Child view 0 is the group header, so view 1 is the first board.
        list.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The dialog the chosen item opens becomes the latest dialog: item 0 gives the rename
        // input, item 1 a delete confirmation.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherForwardsToTheLastListAndRecordsBoards() {
        // A launch-intent start with stored last list type 2 starts the bookmark list and leaves
        // type 1 stored; a plain Intent with type 2 stored again starts nothing.
        TestSupport.app().setLastListType(2);
        BoardInfoListActivity a = Robolectric.buildActivity(BoardInfoListActivity.class, launcher()).setup().get();
        assertEquals(BookmarkInfoListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TestSupport.app().getLastListType());
        TestSupport.app().setLastListType(2);
        a = Robolectric.buildActivity(BoardInfoListActivity.class, new Intent()).setup().get();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void jsonMenuIsGroupedKeptInTheBoardFileAndReadOffline() throws Exception {
        start(SERVED);
        TestSupport.idleUntil("board file", () -> boardFile().exists());
        assertEquals(FILE, readBoardFile());
        // With the stub stopped, the second start can only get its rows from the board file
        // written by the first.
        server.stop();
        start(SERVED);
    }

    @Test
    public void htmlSourceSettingKeepsCategoryOrderAndPutsExtraBoardsLast() throws Exception {
        // MS932-encoded menu page. The link before any category header and the lowercase-tag link
        // are absent from the expected rows. The link to another host stays under its category
        // after the served board and goes to the end of the file.
        byte[] body = ("<A HREF=https://classic.talk-platform.com/early/>前</A>\n"
                + "<br><b>ニュース</b><br>\n"
                + "<A HREF=https://extra.invalid/ext/>外部</A>\n"
                + "<A HREF=\"https://classic.talk-platform.com/news/\">ニュース速報</A>\n"
                + "<a href=https://classic.talk-platform.com/low/>小文字</a>\n"
                + "<BR><B>雑談</B><BR>\n"
                + "<A HREF=https://classic.talk-platform.com/chat/>なんでも雑談</A>\n").getBytes("MS932");
        // Port 0 lets the system pick a free port, read back below for the preference URL.
        page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        // commit() writes synchronously, so the source is set before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit()
                .putString("pref_board_list_source", "http://127.0.0.1:" + page.getAddress().getPort() + "/bbsmenu.html").commit();
        start("ニュース:ニュース速報 ニュース:外部 雑談:なんでも雑談");
        TestSupport.idleUntil("board file", () -> boardFile().exists());
        // The external board's line follows FILE's lines, with name, category, host and directory
        // taken from its link.
        assertEquals(FILE + "外部\tニュース\textra.invalid\text\n", readBoardFile());
    }

    @Test
    public void failedFetchShowsTheToastAndLeavesTheListReloadable() {
        server.stop();
        ActivityController<BoardInfoListActivity> c = Robolectric.buildActivity(BoardInfoListActivity.class, launcher());
        c.setup();
        // The toast shows once the fetch against the stopped stub has failed.
        TestSupport.idleUntil("toast", () -> "板一覧を取得できませんでした".equals(ShadowToast.getTextOfLatestToast()));
        // Reassigning the field lets tearDown stop the restarted server.
        server = TestSupport.startServer();
        // Pausing and resuming starts a new fetch, so the rows appear without rebuilding the
        // activity.
        c.pause().resume();
        TestSupport.idleUntil(SERVED, () -> rows(c.get()).equals(SERVED));
    }

    @Test
    public void childClickOpensTheBoardsThreadList() {
        BoardInfoListActivity a = start(SERVED);
        ExpandableListView list = a.getExpandableListView();
        list.expandGroup(0);
        TestSupport.idleFor(50);
        // Flat position 1 is the first child of the expanded first group; its board becomes the
        // data URI of the thread list intent.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ThreadInfoListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://talk.jp/boards/news", started.getDataString());
    }

    @Test
    public void renameTrimsIgnoresAnEmptyNameAndDeleteRemovesTheBoard() throws Exception {
        BoardInfoListActivity a = start(SERVED);
        AlertDialog input = contextMenu(a, 0);
        ((EditText) shadowOf(input).getView()).setText("   ");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(300);
        assertEquals(SERVED, rows(a));
        assertEquals(FILE, readBoardFile());

        // Kept to detect the reload by object identity, since the wait below ends only when the
        // adapter returns a different child object.
        Object shown = a.getExpandableListAdapter().getChild(0, 0);
        input = contextMenu(a, 0);
        ((EditText) shadowOf(input).getView()).setText("  速報 ");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("reloaded rename", () -> a.getExpandableListAdapter().getChild(0, 0) != shown);
        assertEquals("ニュース:速報 雑談:なんでも雑談", rows(a));
        // The entered name is trimmed before it is stored and shown, so "  速報 " becomes "速報".
        assertEquals(FILE.replace("ニュース速報", "速報"), readBoardFile());

        contextMenu(a, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("deleted", () -> rows(a).equals("雑談:なんでも雑談"));
        // Deleting the first board drops the file's first line, everything up to and including its
        // newline.
        assertEquals(FILE.substring(FILE.indexOf('\n') + 1), readBoardFile());
    }

    @Test
    public void updateMergeKeepsGivenNamesAndReplaceRestoresServedOnes() throws Exception {
        // Seeds the board file with a renamed board, so the first start shows the stored name
        // instead of the served one.
        Files.write(boardFile().toPath(), FILE.replace("ニュース速報", "速報").getBytes("UTF-8"));
        BoardInfoListActivity a = start("ニュース:速報 雑談:なんでも雑談");
        // The stub now also serves a third board the file lacks, which both update choices add at
        // the end.
        server.addBoard("雑談", "新しい板", "fresh", false, "");
        String fresh = " 雑談:新しい板";
        // Menu item 10 opens the update dialog. Its positive button keeps the stored name, while
        // its neutral button restores the served one.
        shadowOf(a).getOptionsMenu().performIdentifierAction(10, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("merged", () -> rows(a).equals("ニュース:速報 雑談:なんでも雑談" + fresh));
        shadowOf(a).getOptionsMenu().performIdentifierAction(10, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idleUntil("replaced", () -> rows(a).equals(SERVED + fresh));
        // The file is rewritten asynchronously, so a read that throws counts as not ready yet and
        // polling goes on.
        TestSupport.idleUntil("board file", () -> {
            try {
                return readBoardFile().startsWith(FILE);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
