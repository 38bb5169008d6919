import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.socdm.d.adgeneration.ADGSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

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
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadCreateActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadInfoSimilarListActivity;
import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.core.data.x2ch.ThreadInfoTalk;
import threadlist.ThreadListAdapter;
import app.dialog.AlertDialogs;
import jp.emprise.android.x2chGear.R;

/** The thread list of a board against the server replacement: opening it from the store, the network and the cache
 * file, failures and offline, sort and title filter, NG threads and safe mode, copy and cache delete from the row menu,
 * the board bookmark and share, local rules, the banner, the reload after a created thread and the similar list. */
@RunWith(RobolectricTestRunner.class)
public class ThreadListJobsTest {
    /**
     * The server host under which the app keys this board's rows in the threads table and in cache
     * paths.
     */
    private static final String TALK = "classic.talk-platform.com";
    private TalkStubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets the ad server URL that the banner test changes, so it does not carry into later
        // tests.
        ADGSettings.setAdServerUrl(null);
    }

    private static ActivityController<ThreadInfoListActivity> open(String board) {
        Intent i = new Intent(TestSupport.app(), ThreadInfoListActivity.class).setData(Uri.parse("https://talk.jp/boards/" + board));
        return Robolectric.buildActivity(ThreadInfoListActivity.class, i).setup();
    }

    private static String rows(Activity a) {
        ListAdapter adapter = ((ThreadInfoListActivity) a).getListAdapter();
        List<String> names = new ArrayList<>();
        for (int k = 0; k < adapter.getCount(); k++) {
            ThreadInfo t = (ThreadInfo) adapter.getItem(k);
            // Gives a string such as "Beta/1,Alpha & <co>/2", one name/count pair per row.
            names.add(t.threadName + "/" + t.onlineCount);
        }
        return String.join(",", names);
    }

    private static void waitRows(Activity a, String expected) {
        // A matching list can still be mid-load, so the progress view must also be gone before the
        // test moves on.
        TestSupport.idleUntil(expected, () -> rows(a).equals(expected) && a.findViewById(R.id.list_progress).getVisibility() == View.GONE);
    }

    /** A stored threads row, as left by an earlier reading of the thread. */
    private static ThreadInfo store(long id, String name, int count, int read) {
        // A row for board news on TALK with the given id, name and message count. readCount and
        // workingCacheCount are both set to read, so the row looks already read.
        ThreadInfo t = new ThreadInfoTalk("", new ThreadKey(TALK, "news", 0, 0), 0, id, name, count, 0);
        t.readCount = t.workingCacheCount = read;
        TestSupport.app().getAgent().updateThreadInfo(t, null);
        return t;
    }

    private static int dbInt(String sql, String... args) {
        Cursor c = TestSupport.app().getAgent().getThreadListRepository().getDatabase().rawQuery(sql, args);
        // Returns -1 when the query yields no row, so a missing row is told apart from a zero.
        int v = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return v;
    }

    private static File cacheFile() {
        Context c = TestSupport.app();
        // The same root choice the app makes: the storage root when there is one, otherwise the
        // internal cache.
        File root = TuboroidApplication.getStorageRoot(c) != null ? TuboroidApplication.getStorageRoot(c) : c.getCacheDir();
        return new File(root, "subject/" + TALK + "/news.txt");
    }

    private static AlertDialog contextMenu(ThreadInfoListActivity a, int row) {
        ListView lv = a.getListView();
        // showContextMenuForChild must report that a menu was shown. The menu appears as an
        // AlertDialog, read back as the latest one.
        assertTrue(lv.showContextMenuForChild(lv.getChildAt(row)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void boardChildOpensTheListFromStoreNetworkAndCacheFile() throws Exception {
        // The name holds &, < and >, which must come through to the row unchanged.
        server.addThread("news", "Alpha & <co>", "a", "b");
        long beta = server.addThread("news", "Beta", "c");
        // Beta is stored with count 0 while the server has one message, so the merged row shows 1
        // and newOnlineCount is 1 - 0 = 1.
        store(beta, "Beta", 0, 0);
        // An id the server never lists, so this row should end up dropped.
        store(1000000000L, "Gone", 5, 5);
        BoardInfoListActivity boards = Robolectric.buildActivity(BoardInfoListActivity.class).setup().get();
        TestSupport.idleUntil("boards", () -> boards.getExpandableListAdapter().getGroupCount() == 2);
        // Child 0 of group 0 is the news board; the click starts the thread list, and its intent
        // is captured below.
        boards.onChildClick(boards.getExpandableListView(), null, 0, 0, 0);
        Intent intent = shadowOf(boards).getNextStartedActivity();
        ActivityController<ThreadInfoListActivity> c;
        synchronized (server) { // holds the server's answer while the load is under way
            c = Robolectric.buildActivity(ThreadInfoListActivity.class, intent).setup();
            TestSupport.idleFor(200);
            // While the server is held the load cannot finish, so the progress view stays visible.
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.list_progress).getVisibility());
        }
        ThreadInfoListActivity a = c.get();
        // stored Beta merged with the fetch, not listed twice; the stored thread missing from subject.txt is dropped, last
        waitRows(a, "Beta/1,Alpha & <co>/2,Gone/5");
        assertEquals("ニュース速報", a.getTitle().toString());
        assertEquals(1, ((ThreadInfo) a.getListAdapter().getItem(0)).newOnlineCount);
        // The missing thread is only flagged as dropped in the store, and its row stays listed.
        TestSupport.idleUntil("dropped flag", () -> dbInt("SELECT dropped_flg FROM threads WHERE thread_id=?", "1000000000") == 1);
        // The fetched count for Beta is also written back to the store.
        assertEquals(1, dbInt("SELECT online_count FROM threads WHERE thread_id=?", String.valueOf(beta)));
        // The first network load writes the subject cache file, which the reloads below depend on.
        TestSupport.idleUntil("cache file", () -> cacheFile().isFile());

        server.addThread("news", "Gamma", "d");
        c.pause().resume(); // within the hour: the cache file, not the network
        // Waits long enough that a network reload would already have shown Gamma.
        TestSupport.idleFor(500);
        waitRows(a, "Beta/1,Alpha & <co>/2,Gone/5");
        // a line whose number does not parse ends the read, and the list still finishes loading
        Files.writeString(cacheFile().toPath(), "x<>Bad<>1<>1\n", StandardOpenOption.APPEND);
        c.pause().resume();
        waitRows(a, "Beta/1,Alpha & <co>/2,Gone/5");
        // Ages the cache file by two hours, past the hour, so the next resume goes to the network
        // and picks up Gamma.
        assertTrue(cacheFile().setLastModified(System.currentTimeMillis() - 2 * 3600000L));
        c.pause().resume();
        // Gamma, the newest thread, now leads the list, and Gone stays last.
        waitRows(a, "Gamma/1,Beta/1,Alpha & <co>/2,Gone/5");
    }

    @Test
    public void emptyBoardMovedFailureToastAndOffline() {
        // The chat board has no threads on the server, which the list answers with the moved
        // dialog.
        ThreadInfoListActivity chat = open("chat").get();
        TestSupport.idleUntil("moved dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(TestSupport.app().getString(R.string.dialog_thread_list_moved_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        boolean[] confirmed = new boolean[1];
        // Shows the same yes dialog directly, to check that its positive button runs the callback.
        AlertDialogs.showYesDialogWithResource(chat, R.string.dialog_thread_list_moved_title,
                R.string.dialog_thread_list_moved_summary, () -> confirmed[0] = true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("confirmed", () -> confirmed[0]);
        // An unknown board makes the fetch fail, and the failure is reported by a toast.
        open("nosuch");
        TestSupport.idleUntil("failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(TestSupport.app().getString(R.string.toast_reload_thread_list_failed), ShadowToast.getTextOfLatestToast());

        store(1000000000L, "Read before", 5, 5);
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app is offline, so the list shows only stored rows and raises
        // the offline toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ThreadInfoListActivity a = open("news").get();
        waitRows(a, "Read before/5");
        assertEquals(TestSupport.app().getString(R.string.toast_network_is_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortDialogStoresAndAppliesTheOrderAndTitleFilterClosesOnBack() {
        server.addThread("news", "Alpha", "a", "b", "c");
        server.addThread("news", "Beta", "c");
        server.addThread("news", "alphabet", "c", "d");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
        // Order 3 is oldest first, as the comment below notes.
        pref.edit().putInt("PREF_KEY_THREAD_SORT_ORDER", 3).commit();
        ThreadInfoListActivity a = open("news").get();
        // The server got Alpha, Beta and alphabet in that order, so oldest first keeps that order.
        waitRows(a, "Alpha/3,Beta/1,alphabet/2"); // oldest first
        a.findViewById(R.id.button_toolbar_sort).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens with the stored order checked.
        assertEquals(3, d.getListView().getCheckedItemPosition());
        // Position 4 sorts by message count, giving 3, 2, 1, and is stored as the new order.
        shadowOf(d).clickOnItem(4);
        waitRows(a, "Alpha/3,alphabet/2,Beta/1"); // by message count
        assertEquals(4, pref.getInt("PREF_KEY_THREAD_SORT_ORDER", -1));
        // Menu item 30 opens the same sort dialog, now checked at the new order.
        shadowOf(a).getOptionsMenu().performIdentifierAction(30, 0);
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        a.findViewById(R.id.button_toolbar_search).performClick();
        EditText text = a.findViewById(R.id.search_bar_text);
        text.setText("ALPHA");
        // The title filter ignores case, so "ALPHA" matches Alpha and alphabet but not Beta.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(a, "Alpha/3,alphabet/2");
        // each shown row maps back to its thread's place in the fetched list (alphabet, Beta, Alpha)
        ThreadListAdapter shown = (ThreadListAdapter) a.getListAdapter();
        // Shown row 0 (Alpha) sat at index 2 and row 1 (alphabet) at index 0 of the fetched list;
        // position 2 has no shown row and gives -1.
        assertEquals("2,0,-1", shown.getOriginalPosition(0) + "," + shown.getOriginalPosition(1) + "," + shown.getOriginalPosition(2));
        // The first Back only closes the search bar and brings back the full sorted list.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitRows(a, "Alpha/3,alphabet/2,Beta/1");
        assertEquals(View.GONE, a.findViewById(R.id.search_bar_box).getVisibility());
        assertFalse(a.isFinishing());
        // With no search bar open, Back finishes the screen.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ngThreadsSafeModeAndOpeningAThread() {
        // The id is kept to check the opened URL and the stored NG list.
        long plain = server.addThread("news", "Alpha", "a", "b", "c");
        server.addThread("news", "エロ画像", "c");
        ThreadInfoListActivity a = open("news").get();
        // The newer thread heads the list. Safe mode is on by default, so its title is masked.
        waitRows(a, "エロ画像/1,Alpha/3");
        ListView lv = a.getListView();
        assertEquals(a.getString(R.string.text_hidden_thread), ((TextView) lv.getChildAt(0).findViewById(R.id.thread_name)).getText());
        assertEquals(2, contextMenu(a, 0).getListView().getCount()); // safe mode: no NG item for it
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // A masked row opens nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageInfoListActivity.class.getName(), open.getComponent().getClassName());
        // The thread opens by its talk.jp URL, with its name and count passed as extras.
        assertEquals("https://talk.jp/boards/news/" + plain, open.getDataString());
        assertEquals("Alpha", open.getStringExtra("KEY_MAYBE_THREAD_NAME"));
        assertEquals(3, open.getIntExtra("KEY_MAYBE_ONLINE_COUNT", 0));

        AlertDialog menu = contextMenu(a, 1);
        // On a normal row, menu item 1 adds the thread to the NG list.
        assertEquals(a.getString(R.string.ctx_menu_add_aborn_thread), menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        // The row stays in the list, with its name replaced by the NG label.
        TestSupport.idleUntil("NG row", () -> a.getString(R.string.text_ng_thread).equals(
                ((TextView) a.getListView().getChildAt(1).findViewById(R.id.thread_name)).getText().toString()));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
        // NG threads are kept by id in the ng_thread_ids preference string.
        assertTrue(pref.getString("ng_thread_ids", "").contains(String.valueOf(plain)));
        // An NG row no longer opens its thread.
        a.getListView().performItemClick(a.getListView().getChildAt(1), 1, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        menu = contextMenu(a, 1);
        assertEquals(a.getString(R.string.ctx_menu_remove_aborn_thread), menu.getListView().getAdapter().getItem(1).toString());
        // On an NG row the same item removes the thread again, taking its id out of the
        // preference.
        shadowOf(menu).clickOnItem(1);
        assertFalse(pref.getString("ng_thread_ids", "").contains(String.valueOf(plain)));

        // With safe mode off, the masked title shows and its row opens the thread.
        pref.edit().putBoolean("pref_safe_mode", false).commit();
        ThreadInfoListActivity b = open("news").get();
        waitRows(b, "エロ画像/1,Alpha/3");
        assertEquals("エロ画像", ((TextView) b.getListView().getChildAt(0).findViewById(R.id.thread_name)).getText().toString());
        b.getListView().performItemClick(b.getListView().getChildAt(0), 0, 0);
        assertEquals(MessageInfoListActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // a press on a position that holds no thread (the list changed under it) gives no menu
        ContextMenu none = new ContextMenuBuilder(b);
        // Position 5 lies past the two rows, so no item is added.
        b.onCreateContextMenu(none, b.getListView(), new AdapterView.AdapterContextMenuInfo(null, 5, 0));
        assertEquals(0, none.size());
    }

    @Test
    public void copyDeleteCacheBookmarkAndShare() throws Exception {
        long id = server.addThread("news", "Alpha", "a", "b", "c");
        // Stored as fully read, so the cache delete below has counts to clear.
        ThreadInfo read = store(id, "Alpha", 3, 3);
        // An empty message file at the path the app uses for this thread, for the delete to
        // remove.
        File dat = TestSupport.app().getAgent().getMessageFile(read);
        dat.getParentFile().mkdirs();
        assertTrue(dat.createNewFile());
        ThreadInfoListActivity a = open("news").get();
        waitRows(a, "Alpha/3");

        // Menu item 2 opens a copy submenu, whose item 2 copies the title and URL on two lines.
        shadowOf(contextMenu(a, 0)).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Alpha\nhttps://talk.jp/boards/news/" + id, clip.getText().toString());
        assertEquals(a.getString(R.string.toast_copied), ShadowToast.getTextOfLatestToast());

        // Menu item 0 deletes the thread's cache: the message file goes away and read_count plus
        // working_cache_count drops to 0.
        shadowOf(contextMenu(a, 0)).clickOnItem(0);
        TestSupport.idleUntil("cache deleted", () -> !dat.exists() && dbInt("SELECT read_count + working_cache_count FROM threads") == 0);

        // The toolbar button bookmarks the board, after which menu item 11 offers removal and
        // unbookmarks it.
        a.findViewById(R.id.button_toolbar_bookmark).performClick();
        TestSupport.idleUntil("bookmarked", () -> dbInt("SELECT bookmark_flg FROM boards WHERE board_id=?", "news") == 1
                && a.getString(R.string.label_menu_remove_bookmark).equals(shadowOf(a).getOptionsMenu().findItem(11).getTitle().toString()));
        shadowOf(a).getOptionsMenu().performIdentifierAction(11, 0);
        TestSupport.idleUntil("unbookmarked", () -> dbInt("SELECT bookmark_flg FROM boards WHERE board_id=?", "news") == 0);

        // Menu item 90 shares the board as an ACTION_VIEW of its URL.
        shadowOf(a).getOptionsMenu().performIdentifierAction(90, 0);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("https://talk.jp/boards/news", share.getDataString());
    }

    @Test
    public void localRulesShowTheBoardsHeadTxt() {
        server.addThread("news", "Alpha", "a");
        ThreadInfoListActivity a = open("news").get();
        // Menu item 60 fetches the board's rules and shows them in a web view dialog.
        shadowOf(a).getOptionsMenu().performIdentifierAction(60, 0);
        TestSupport.idleUntil("rules dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.label_localrule), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        WebView web = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.web_view);
        // The description seeded by startServer reaches the web view unchanged, markup and %
        // included.
        assertEquals("ニュースの<b>ルール</b> #1 100%", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void bannerStaysHiddenOnNoAdAndShowsAServedAd() throws Exception {
        server.addThread("news", "Alpha", "a");
        ThreadInfoListActivity a = open("news").get();
        waitRows(a, "Alpha/1");
        // Gives any banner work time to run before checking that no banner appeared.
        TestSupport.idleFor(300);
        assertEquals(View.GONE, a.findViewById(R.id.banner_box).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.banner_view)).getChildCount());

        HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ads.createContext("/", ex -> {
            // The same JSON ad body is served for every path under /, including /ad.
            byte[] b = "{\"ad\":\"<b>ad</b>\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        ads.start();
        try {
            // Points the ad library at the local server; tearDown sets this back to null.
            ADGSettings.setAdServerUrl("http://127.0.0.1:" + ads.getAddress().getPort() + "/ad");
            ThreadInfoListActivity b = open("news").get();
            TestSupport.idleUntil("banner", () -> b.findViewById(R.id.banner_box).getVisibility() == View.VISIBLE);
            // The served ad adds exactly one child to the banner view.
            assertEquals(1, ((ViewGroup) b.findViewById(R.id.banner_view)).getChildCount());
        } finally {
            ads.stop(0);
        }
    }

    @Test
    public void createdThreadResultReloadsPastTheCache() {
        server.addThread("news", "Alpha", "a");
        ActivityController<ThreadInfoListActivity> c = open("news");
        ThreadInfoListActivity a = c.get();
        waitRows(a, "Alpha/1");
        // Waits for the cache file, so the later resume has a fresh cache to read instead of the
        // network.
        TestSupport.idleUntil("cache file", () -> cacheFile().isFile());
        shadowOf(a).getOptionsMenu().performIdentifierAction(50, 0);
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(ThreadCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("https://talk.jp/boards/news", create.getDataString());
        // Added on the server behind the list's back.
        server.addThread("news", "Created", "x"); // what the create screen posts

        c.pause();
        // A cancelled result changes nothing, so the resume reads the fresh cache and Created does
        // not appear.
        shadowOf(a).receiveResult(create, Activity.RESULT_CANCELED, null);
        c.resume();
        TestSupport.idleFor(500);
        waitRows(a, "Alpha/1");
        c.pause();
        // RESULT_OK forces a network reload past the cache, which brings in Created.
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
        c.resume();
        waitRows(a, "Created/1,Alpha/1");
    }

    @Test
    public void similarListShowsTheNextPart() {
        // Part0 to Part2 share one base title; the last two threads share no title with them.
        server.addThread("news", "猫について語るスレ Part0", "a");
        long part1 = server.addThread("news", "猫について語るスレ Part1", "a");
        server.addThread("news", "猫について語るスレ Part2", "a", "b");
        server.addThread("news", "犬について語るスレ", "a");
        server.addThread("news", "天気", "a");
        Intent i = new Intent(TestSupport.app(), ThreadInfoSimilarListActivity.class)
                .setData(Uri.parse("https://" + TALK + "/news/"))
                .putExtra("KEY_SEARCH_KEY_NAME", "猫について語るスレ Part1")
                .putExtra("KEY_SEARCH_THREAD_ID", part1)
                .putExtra("KEY_SEARCH_NEXT_THREAD", true);
        ThreadInfoListActivity a = Robolectric.buildActivity(ThreadInfoSimilarListActivity.class, i).setup().get();
        // Part2 is the one match, with its two messages.
        waitRows(a, "猫について語るスレ Part2/2");
    }
}
