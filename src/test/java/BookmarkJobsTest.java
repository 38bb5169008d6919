/*
 * Seeds bookmarks, thread state and cached messages through the app's agent, then checks the
 * bookmark list, its manual-order screen and the history screen. The checks cover how these
 * screens show, open, sort, filter and delete the seeded items. Agent calls take a completion
 * runnable, and await blocks the test thread on a latch until that runnable runs, so the data is
 * stored before any activity is built. Assertions read adapters through names(), which turns the
 * different row types into one bracketed label list. Dialogs are driven through Robolectric's
 * latest-dialog shadow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import adapter.BookmarkListAdapter;
import agent.TuboroidAgent;
import info.zalmenex.android.tuboroid.core.activity.common.BoardInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.BookmarkInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.BookmarkInfoListManageActivity;
import info.zalmenex.android.tuboroid.core.activity.common.HistoryInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.x2ch.Find2chSearchActivity;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkRowBinder;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;
import info.zalmenex.android.tuboroid.core.data.x2ch.Find2chKeyInfo;
import info.zalmenex.android.tuboroid.core.service.TuboroidService;
import jp.emprise.android.x2chGear.R;

/** Bookmarks, their manual order and the history, with data stored as the screens store it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {
    static TuboroidAgent agent() {
        return TestSupport.app().getAgent();
    }

    /** Runs an agent call and waits for its completion runnable. */
    static void await(Consumer<Runnable> call) throws InterruptedException {
        // The test fails if the agent has not run the runnable within ten seconds.
        CountDownLatch done = new CountDownLatch(1);
        call.accept(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** A thread as the message screen gets it from its URI. */
    static ThreadInfo thread(long id, String name, int count, int read, boolean bookmark) {
        // The thread is looked up from its URI under the news board; read count and bookmark flag
        // are set afterwards, so each caller picks the state that gets stored.
        ThreadInfo t = agent().getThreadInfo(Uri.parse("https://talk.jp/boards/news/" + id), name, count, null);
        t.readCount = read;
        t.bookmarkFlg = bookmark;
        return t;
    }

    static String names(BaseAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof ThreadInfo) {
                names.add(((ThreadInfo) o).threadName);
            } else {
                // Rows that are not threads are either bookmark items or binders wrapping one; the
                // label is the board name, thread name or search keyword, whichever the item
                // holds.
                BookmarkItem b = o instanceof BookmarkItem ? (BookmarkItem) o : ((BookmarkRowBinder) o).item;
                names.add(b.isBoard() ? b.getBoard().boardName : b.isThread() ? b.getThread().threadName : b.getSearchKey().keyword);
            }
        }
        // List.toString yields the "[a, b]" form the assertions compare against.
        return names.toString();
    }

    static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Used for single-choice dialogs that act only after their positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void contextMenu(ListView list, int row, int item) {
        // Lets the list lay out so getChildAt finds the row view; the index counts visible rows.
        TestSupport.idleFor(50);
        list.getChildAt(row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void bookmarkListOpensSortsFiltersAndDeletes() throws Exception {
        TuboroidAgent ag = agent();
        BoardInfo board = ag.getBoardInfo(Uri.parse("https://talk.jp/boards/news"), false, null);
        await(d -> ag.addBookmark(board, 2, d));
        // All 1000 of 1000 responses read: this is the thread the filter hides and the delete
        // choice removes.
        ThreadInfo filled = thread(1000, "filled", 1000, 1000, true);
        await(d -> ag.updateThreadBookmark(filled, d));
        ThreadInfo live = thread(2000, "live", 5, 1, true);
        // One saved message gives live a cache file, which is checked later when its bookmark is
        // removed.
        ag.saveMessages(live, Arrays.asList(MessageInfo.fromDatLine(1, "n<>m<>h<>b")));
        await(d -> ag.updateThreadBookmark(live, d));
        Find2chKeyInfo key = new Find2chKeyInfo("cat", "u");
        key.isBookmark = true;
        await(d -> ag.updateSearchKeyBookmark(key, d));

        BookmarkInfoListActivity a = Robolectric.buildActivity(BookmarkInfoListActivity.class).setup().get();
        BookmarkListAdapter adapter = (BookmarkListAdapter) a.getListAdapter();
        TestSupport.idleUntil("bookmarks", () -> adapter.getCount() == 4);
        assertEquals("[news, filled, live, cat]", names(adapter));

        ListView list = a.getListView();
        // A null view is enough for these clicks. Position 0 opens the board's thread list, 2
        // opens the live thread with its name and count as extras, and 3 opens the search screen
        // with its keyword.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ThreadInfoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://talk.jp/boards/news", open.getDataString());
        list.performItemClick(null, 2, 0);
        open = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageInfoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://talk.jp/boards/news/2000", open.getDataString());
        assertEquals("live", open.getStringExtra("KEY_MAYBE_THREAD_NAME"));
        assertEquals(5, open.getIntExtra("KEY_MAYBE_ONLINE_COUNT", 0));
        list.performItemClick(null, 3, 0);
        open = shadowOf(a).getNextStartedActivity();
        assertEquals(Find2chSearchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cat", open.getStringExtra("KEY_SEARCH_KEYWORD"));

        // the filter hides read-out threads
        a.findViewById(R.id.button_toolbar_filter).performClick();
        TestSupport.idleUntil("filtered", () -> adapter.getCount() == 3);
        a.findViewById(R.id.button_toolbar_filter).performClick();
        TestSupport.idleUntil("unfiltered", () -> adapter.getCount() == 4);

        // Menu item 30 with choice 0 moves live ahead of filled; the same menu with choice 1
        // removes filled.
        shadowOf(a).getOptionsMenu().performIdentifierAction(30, 0);
        choose(0);
        TestSupport.idleUntil("sorted", () -> names(adapter).equals("[news, live, filled, cat]"));
        shadowOf(a).getOptionsMenu().performIdentifierAction(30, 0);
        choose(1);
        TestSupport.idleUntil("filled deleted", () -> names(adapter).equals("[news, live, cat]"));

        // context menu: thread with its cache, then the search and the board
        File dat = ag.getMessageFile(live);
        assertTrue(dat.exists());
        // After that delete, row 1 is live, and item 1 removes both the bookmark and its cache
        // file. Row 1 is then cat and row 0 the board, each removed with item 0.
        contextMenu(list, 1, 1);
        TestSupport.idleUntil("thread removed", () -> names(adapter).equals("[news, cat]"));
        TestSupport.idleUntil("cache deleted", () -> !dat.exists());
        contextMenu(list, 1, 0);
        TestSupport.idleUntil("search removed", () -> names(adapter).equals("[news]"));
        contextMenu(list, 0, 0);
        TestSupport.idleUntil("board removed", () -> adapter.getCount() == 0);

        // the service's broadcast reloads the list
        await(d -> ag.addBookmark(board, 2, d));
        // setPackage limits the broadcast to this app; the list reloads and shows the board added
        // again just above.
        a.sendBroadcast(new Intent(TuboroidService.ACTION_THREAD_DATA_UPDATED).setPackage(a.getPackageName()));
        TestSupport.idleUntil("reloaded", () -> adapter.getCount() == 1);
    }

    @Test
    public void manualOrderMovesDeletesAndSavesOnPause() throws Exception {
        TuboroidAgent ag = agent();
        BoardInfo board = ag.getBoardInfo(Uri.parse("https://talk.jp/boards/news"), false, null);
        await(d -> ag.addBookmark(board, 2, d));
        ThreadInfo live = thread(2000, "live", 5, 1, true);
        await(d -> ag.updateThreadBookmark(live, d));
        Find2chKeyInfo key = new Find2chKeyInfo("cat", "u");
        key.isBookmark = true;
        await(d -> ag.updateSearchKeyBookmark(key, d));

        BookmarkInfoListActivity bookmarks = Robolectric.buildActivity(BookmarkInfoListActivity.class).setup().get();
        // Menu item 40 starts the manage screen, and the started intent is taken from the shadow
        // to build it.
        shadowOf(bookmarks).getOptionsMenu().performIdentifierAction(40, 0);
        ActivityController<BookmarkInfoListManageActivity> c = Robolectric.buildActivity(
                BookmarkInfoListManageActivity.class, shadowOf(bookmarks).getNextStartedActivity()).setup();
        BookmarkInfoListManageActivity a = c.get();
        BaseAdapter adapter = (BaseAdapter) a.getListAdapter();
        TestSupport.idleUntil("bookmarks", () -> adapter.getCount() == 3);
        ListView list = a.getListView();
        View stack = a.findViewById(R.id.bookmark_stack_box);
        // Clicking row 0 lifts news into the stack box and out of the list; clicking position 2,
        // past the two rows left, drops it at the end.
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, stack.getVisibility());
        assertEquals("news", ((TextView) a.findViewById(R.id.bookmark_stack_name)).getText().toString());
        assertEquals("[live, cat]", names(adapter));
        list.performItemClick(null, 2, 0);
        assertEquals(View.GONE, stack.getVisibility());
        assertEquals("[live, cat, news]", names(adapter));
        // Picking up row 1 and clicking the footer row hides the stack again and leaves the order
        // unchanged.
        list.performItemClick(null, 1, 0);
        ((View) a.findViewById(R.id.bookmark_footer_label).getParent()).performClick();
        assertEquals(View.GONE, stack.getVisibility());
        assertEquals("[live, cat, news]", names(adapter));

        TestSupport.idleFor(50);
        // Row 1's button box, then menu item 40 and its confirmation, remove cat, as the saved
        // order checked below shows.
        list.getChildAt(1).findViewById(R.id.bookmark_button_box).performClick();
        shadowOf(a).getOptionsMenu().performIdentifierAction(40, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        // Pausing saves the order, and a newly built bookmark list reads it back.
        c.pause();

        BookmarkInfoListActivity shown = Robolectric.buildActivity(BookmarkInfoListActivity.class).setup().get();
        TestSupport.idleUntil("saved order", () -> names((BaseAdapter) shown.getListAdapter()).equals("[live, news]"));
    }

    @Test
    public void historyListsReadThreadsSortsOpensAndDeletes() throws Exception {
        TuboroidAgent ag = agent();
        ThreadInfo c = thread(3000, "c", 10, 0, false);
        ag.saveMessages(c, Arrays.asList(MessageInfo.fromDatLine(1, "n<>m<>h<>b")));
        // c has a cache but nothing read, a is fully read, b is partly read and bookmarked, and
        // unread has nothing read and no cache; only unread is left out of the history.
        ThreadInfo[] read = { c, thread(1000, "a", 1000, 1000, false), thread(2000, "b", 10, 3, true), thread(4000, "unread", 10, 0, true) };
        for (ThreadInfo t : read) {
            // Spacing the updates fixes the default order, latest update first: b, a, c.
            Thread.sleep(5);
            await(d -> ag.updateThreadInfo(t, d));
        }
        File dat = ag.getMessageFile(c);
        TestSupport.idleUntil("cache written", dat::exists);

        HistoryInfoListActivity a = Robolectric.buildActivity(HistoryInfoListActivity.class).setup().get();
        BaseAdapter adapter = (BaseAdapter) a.getListAdapter();
        TestSupport.idleUntil("history", () -> names(adapter).equals("[b, a, c]"));
        // Menu item 30 choice 1 gives c, b, a, the order of the ids 3000, 2000, 1000, and stores 1
        // under recents_order.
        shadowOf(a).getOptionsMenu().performIdentifierAction(30, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idleUntil("newest first", () -> names(adapter).equals("[c, b, a]"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("recents_order", 0));

        a.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageInfoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://talk.jp/boards/news/3000", open.getDataString());
        assertEquals("c", open.getStringExtra("KEY_MAYBE_THREAD_NAME"));

        // Menu item 40 choice 0 removes the fully read a; choice 1 then removes every thread not
        // bookmarked, so c and its cache file go.
        shadowOf(a).getOptionsMenu().performIdentifierAction(40, 0);
        choose(0);
        TestSupport.idleUntil("filled deleted", () -> names(adapter).equals("[c, b]"));
        shadowOf(a).getOptionsMenu().performIdentifierAction(40, 0);
        choose(1);
        TestSupport.idleUntil("all but bookmarked deleted", () -> names(adapter).equals("[b]"));
        TestSupport.idleUntil("cache deleted", () -> !dat.exists());

        // the launcher goes on to the history, the list shown last
        Intent launch = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
        // create() alone is enough, because the forward to the last list shown, here the history,
        // happens while the activity is created.
        Activity boards = Robolectric.buildActivity(BoardInfoListActivity.class, launch).create().get();
        assertEquals(HistoryInfoListActivity.class.getName(), shadowOf(boards).getNextStartedActivity().getComponent().getClassName());
    }
}
