/*
 * Checks the board-list load when its HTML fetch is cancelled. The parser's outcome passes through
 * a chain of callbacks: RetryCallback wraps BoardListCallback, which wraps ForwardingCallback,
 * which wraps the probe. The probe is expected to hear onFailure first and then onDataLoaded with
 * the boards read from the board file written beforehand. The repository's loading flag, set by
 * hand, must be cleared by the end.
 */
package app.thread.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.board.parser.HtmlBoardListParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.lib.activity.base.NSimpleExpandableListActivity;

/** A cancelled board-list fetch: the load hears onFailure, then the board file is shown. */
@RunWith(RobolectricTestRunner.class)
public class BoardListCancelTest {
    @Test
    public void cancelledFetchReportsFailureThenShowsTheBoardFile() throws Exception {
        ThreadListRepository repo = ((TuboroidApplication) RuntimeEnvironment.getApplication()).getAgent()
                .getThreadListRepository();
        // One tab-separated line; the assertion reads the second field back as the group title and
        // the first as the board name, giving "ニュース:速報".
        Files.write(repo.getBoardFile().toPath(), "速報\tニュース\tclassic.talk-platform.com\tnews\n".getBytes("UTF-8"));
        // Events are appended from callbacks while the wait loop reads the size, so a
        // copy-on-write list keeps those reads consistent.
        List<String> events = new CopyOnWriteArrayList<String>();
        ThreadListRepository.LoadCallback probe = new ThreadListRepository.LoadCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onDataLoaded(ArrayList<String> titles, ArrayList<ArrayList<BoardInfo>> lists,
                    NSimpleExpandableListActivity.ExpandState state) {
                events.add(titles.get(0) + ":" + lists.get(0).get(0).boardName);
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }
        };
        // Marks a load as in progress, so the final assertion shows the callback chain resets it.
        repo.loading = true;
        // Cancelled at once, so no board list arrives from the network and the chain must fall
        // back to the board file.
        new HtmlBoardListParser("https://classic.talk-platform.com/bbsmenu.html",
                new RetryCallback(repo, new BoardListCallback(repo, new ForwardingCallback(repo, probe)))).cancel(true);
        // Callbacks are posted to the main looper, so it is idled until both events arrive or ten
        // seconds pass; the assertion then shows whatever did arrive.
        for (long end = System.currentTimeMillis() + 10000; events.size() < 2 && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("failure", "ニュース:速報"), events);
        assertFalse(repo.loading);
    }
}
