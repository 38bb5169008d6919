/*
 * Exercises the rules behind the thread list against a stub board server that each test starts and
 * stops. It covers similarity search over a board's threads (ranking, score cut-offs, the
 * newer-only mode), the five sort comparators picked by dialog index, and the NG-word filter.
 * Similarity results come back through a callback on the application agent. The helper therefore
 * waits on the looper until onComplete fires, then flattens the thread names into one
 * comma-separated string that a single assertion can compare.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.input.NgWordMatcher;
import app.thread.cache.ThreadCache;
import app.thread.cache.ThreadSimilarity;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo.ThreadSortOrder;
import info.zalmenex.android.tuboroid.core.data.common.ThreadKey;
import info.zalmenex.android.tuboroid.core.data.x2ch.ThreadInfoTalk;

/** The rules under the thread list: similarity ranking and thresholds, sort orders, NG words. */
@RunWith(RobolectricTestRunner.class)
public class ThreadListRulesTest {
    /**
     * Key of the board the stub server serves; threads seeded with addThread land here, and the
     * stored-only thread is built with the same key so it counts as part of this board.
     */
    private static final ThreadKey NEWS = new ThreadKey("classic.talk-platform.com", "news", 0, 0);
    private TalkStubServer server;

    @Before
    public void setUp() {
        // A fresh server per test, stopped in tearDown, so threads seeded by one test never show
        // up in another's results.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the matched thread names in result order, joined by commas, so an empty string means
     * nothing passed the cut; excludeId and olderOnly are handed to findSimilarThreads unchanged.
     */
    private static String similar(long excludeId, String title, boolean olderOnly) {
        // Stays null until onComplete stores the final list, which is exactly what the wait
        // condition below polls for.
        AtomicReference<List<ThreadInfo>> out = new AtomicReference<>();
        BoardInfo board = BoardInfo.create(0, "news", "news", NEWS);
        // Only onComplete is used; partial and refresh events are ignored, so the string reflects
        // the final ranked and cut list.
        TestSupport.app().getAgent().findSimilarThreads(board, excludeId, title, true, olderOnly, new ThreadCache.CacheCallback() {
            public void onNetworkUnavailable() {
            }

            public void onRefreshed(boolean empty) {
            }

            public void onPartial(List<ThreadInfo> list) {
            }

            public void onComplete(List<ThreadInfo> list) {
                out.set(list);
            }

            public void onFinish() {
            }
        });
        TestSupport.idleUntil("similar threads", () -> out.get() != null);
        List<String> names = new ArrayList<>();
        for (ThreadInfo t : out.get()) {
            names.add(t.threadName);
        }
        return String.join(",", names);
    }

    @Test
    public void similarThreadsAreRankedAndCutByTheThresholds() {
        server.addThread("news", "猫について語るスレ Part0", "a");
        // Part1's id is the excluded thread, so the search never offers the thread it was started
        // from.
        long part1 = server.addThread("news", "猫について語るスレ Part1", "a");
        server.addThread("news", "猫について語るスレ Part2", "a");
        server.addThread("news", "犬について語るスレ", "a");
        server.addThread("news", "天気", "a");
        // a stored thread gone from the board is dropped by the fetch and never offered
        TestSupport.app().getAgent().updateThreadInfo(new ThreadInfoTalk("", NEWS, 0, 1000000000L, "猫について語るスレ Part9", 1, 0), null);

        // best 65535: the cut is min(best / 2, 21845); equal scores put the newer thread first
        assertEquals("猫について語るスレ Part2,猫について語るスレ Part0,犬について語るスレ", similar(part1, "猫について語るスレ Part1", false));
        // next thread: only newer threads, within 4/5 of the best
        assertEquals("猫について語るスレ Part2", similar(part1, "猫について語るスレ Part1", true));
        // nothing above 13107: no result
        assertEquals("", similar(part1, "xyz", false));

        // Worked cut for the first search: the best score is 65535, so the cut is min(65535 / 2 =
        // 32767, 21845) = 21845. The dog thread scores above 21845 against the cat title and
        // stays, while the weather thread scores 13107 or less and is dropped.
        ThreadSimilarity s = new ThreadSimilarity();
        // Full-width brackets, full-width digits, letter case and a different part number still
        // give the maximum score.
        assertEquals(65535, s.score("【猫】スレ Part１２", "[猫]スレ part13"));
        assertTrue(s.score("猫について語るスレ", "犬について語るスレ") > 21845);
        assertTrue(s.score("猫について語るスレ", "天気") <= 13107);
    }

    @Test
    public void sortOrdersFollowTheDialogIndexes() {
        // Trace of want: by default c (index 1) comes before a (2), and b (0) goes last. Newest
        // and oldest order by the fourth argument (300, 200, 100), and message count by the sixth
        // (50, 40, 30).
        ThreadInfo a = new ThreadInfoTalk("", NEWS, 2, 100, "a", 50, 7);
        ThreadInfo b = new ThreadInfoTalk("", NEWS, 0, 300, "b", 40, 9);
        ThreadInfo c = new ThreadInfoTalk("", NEWS, 1, 200, "c", 30, 1);
        // default (0 = not in subject.txt goes last), speed, newest, oldest, message count
        String[] want = { "cab", "bac", "bca", "acb", "abc" };
        for (int i = 0; i < 5; i++) {
            // A fresh list each pass, so every order sorts the same a, b, c input rather than the
            // previous pass's result.
            List<ThreadInfo> l = new ArrayList<>(Arrays.asList(a, b, c));
            l.sort(ThreadSortOrder.fromIndex(i));
            assertEquals("order " + i, want[i], l.get(0).threadName + l.get(1).threadName + l.get(2).threadName);
        }
        // An index past the five orders falls back to DEFAULT, and the resource check keeps the
        // dialog's entry count at those same five.
        assertEquals(ThreadSortOrder.DEFAULT, ThreadSortOrder.fromIndex(5));
        assertEquals(5, TestSupport.app().getResources().getStringArray(jp.emprise.android.x2chGear.R.array.thread_sort_orders).length);
    }

    @Test
    public void ngWordsKeepTheirContextGuards() {
        // Matching respects context: the NG word inside a longer ordinary word is not a hit, and
        // AV matches only in upper case.
        assertTrue(NgWordMatcher.containsNgWord("エロ画像"));
        assertTrue(NgWordMatcher.containsNgWord("最新エロ"));
        assertFalse(NgWordMatcher.containsNgWord("ピエロの話"));
        assertFalse(NgWordMatcher.containsNgWord("フェラガモ"));
        assertTrue(NgWordMatcher.containsNgWord("AV機器"));
        assertFalse(NgWordMatcher.containsNgWord("av機器"));
    }
}
