/*
 * Runs the keyword search screen against the stub talk server: the bookmark list's search request,
 * results, opening a thread, the search bookmark, cached answers and a failed fetch. Each check
 * reads the thread names in the results adapter or the resource id of the toolbar star. Stored
 * search bookmarks are read back through the agent. The cache case relies on step order, since a
 * thread added after the first search shows up only after a forced reload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import info.zalmenex.android.tuboroid.core.activity.common.BookmarkInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.x2ch.Find2chSearchActivity;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import jp.emprise.android.x2chGear.R;

/** Keyword search on the server replacement, its cache and its bookmark. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSearchTest {
    private TalkStubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Find2chSearchActivity open(Intent intent) {
        return Robolectric.buildActivity(Find2chSearchActivity.class, intent).setup().get();
    }

    static String results(Find2chSearchActivity a) {
        ListAdapter adapter = a.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is a search result, labelled by its thread name.
            names.add(((info.zalmenex.android.tuboroid.core.data.x2ch.Find2chResultInfo) adapter.getItem(i)).threadName);
        }
        return names.toString();
    }

    static List<String> storedSearches() throws Exception {
        List<String> keys = new ArrayList<>();
        // fetchBookmarkList hands the list to a callback that must run the completion runnable for
        // await to return; each item is read as a search key because this test bookmarks nothing
        // else.
        BookmarkJobsTest.await(d -> TestSupport.app().getAgent().fetchBookmarkList(list -> {
            for (BookmarkItem item : list) {
                keys.add(item.getSearchKey().keyword);
            }
            d.run();
        }));
        return keys;
    }

    static int star(Find2chSearchActivity a) {
        // The resource id the star drawable was created from tells the on state from the off
        // state.
        return shadowOf(((ImageButton) a.findViewById(R.id.button_toolbar_bookmark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchShowsOpensCachesAndBookmarks() throws Exception {
        long id = server.addThread("news", "猫スレ", "にゃー");
        BookmarkInfoListActivity bookmarks = Robolectric.buildActivity(BookmarkInfoListActivity.class).setup().get();
        // Starts the search screen; the started intent is then built into a new activity.
        bookmarks.onSearchRequested();
        Find2chSearchActivity a = open(shadowOf(bookmarks).getNextStartedActivity());
        EditText bar = a.findViewById(R.id.search_bar_text);
        assertTrue(bar.isShown());
        bar.setText("猫");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil("results", () -> results(a).equals("[猫スレ]"));
        // The second text line shows the board name with the result's response count.
        assertEquals("ニュース速報 (1)", ((TextView) a.getListView().getAdapter().getView(0, null, a.getListView())
                .findViewById(android.R.id.text2)).getText().toString());
        a.getListView().performItemClick(null, 0, 0);
        Intent thread = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageInfoListActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("https://talk.jp/boards/news/" + id, thread.getDataString());
        MessageInfoListActivity m = Robolectric.buildActivity(MessageInfoListActivity.class, thread).setup().get();
        TestSupport.idleUntil("thread opened", () -> m.getListAdapter().getCount() == 1);

        a.findViewById(R.id.button_toolbar_bookmark).performClick();
        // The star click stores the keyword as a search bookmark and switches the star on.
        assertEquals("[猫]", storedSearches().toString());
        assertEquals(android.R.drawable.btn_star_big_on, star(a));

        // the bookmark list opens the same query: answered from the cache until a forced reload
        server.addThread("news", "猫の続き", "みゃー");
        Intent again = new Intent(bookmarks, Find2chSearchActivity.class).putExtra("KEY_SEARCH_KEYWORD", "猫");
        Find2chSearchActivity b = open(again);
        // The same keyword is answered from the cache, without the new thread, and shows the
        // stored bookmark's star; the reload button fetches again.
        TestSupport.idleUntil("cached", () -> results(b).equals("[猫スレ]") && star(b) == android.R.drawable.btn_star_big_on);
        b.findViewById(R.id.button_toolbar_reload).performClick();
        TestSupport.idleUntil("reloaded", () -> results(b).equals("[猫の続き, 猫スレ]"));
        // A different keyword is not in the cache, so it is fetched.
        Find2chSearchActivity other = open(again.putExtra("KEY_SEARCH_KEYWORD", "続き"));
        TestSupport.idleUntil("another query", () -> results(other).equals("[猫の続き]"));

        b.findViewById(R.id.button_toolbar_bookmark).performClick();
        assertEquals("[]", storedSearches().toString());
        assertEquals(android.R.drawable.btn_star_big_off, star(b));
        // the first screen's star follows its new keyword
        bar.setText("犬");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleFor(100);
        assertEquals(android.R.drawable.btn_star_big_off, star(a));
        // a page request that fails ends the search with its toast
        server.stop();
        bar.setText("鳥");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil("failure toast", () -> a.getString(R.string.toast_search_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
