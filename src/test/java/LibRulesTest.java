/*
 * Checks three library rules through their singletons and the test app. The tracking manager and
 * registry start diagnostics when the first tracker starts, and stop them only when the last
 * tracker finishes. TwoLevelCache drops its least recently used entry. The AsyncDatabase queue
 * keeps running after a transaction fails to begin. The tracker test shares process-wide
 * singletons, so each assertion reads state left by the steps before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cache.TwoLevelCache;
import db.AsyncDatabase;
import app.tracking.TrackerRegistry;
import app.tracking.TrackingManager;
import diagnostics.Diagnostics;
import tracker.Tracker;

/** Rules under the library parts: the tracker registry's start/stop edges, TwoLevelCache's eviction and the
 * database queue after a failed transaction. */
@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {
    @Test
    public void trackingStartsOnTheFirstActiveTrackerAndStopsAfterTheLast() {
        TrackingManager manager = TrackingManager.getInstance();
        manager.init(TestSupport.app());
        WebView web = new WebView(TestSupport.app());
        Tracker first = new Tracker(web, web);
        Tracker second = new Tracker(web, web);
        first.start();
        assertTrue(Diagnostics.getInstance().isRunning());
        // The scale set here must survive the second start; the assertion after it fails if a
        // start that is not the first applies the system value again.
        manager.setFontScale(0.5f);
        second.start(); // not a first start: the system value (1.0) is not pushed again
        assertEquals(0.5f, manager.getFontScale(), 0f);
        first.finish();
        // With one of two trackers finished, the registry is still active and diagnostics still
        // run; only finishing the last one stops both.
        assertTrue(TrackerRegistry.getInstance().hasActive());
        assertTrue(Diagnostics.getInstance().isRunning());
        second.finish();
        assertFalse(TrackerRegistry.getInstance().hasActive());
        assertFalse(Diagnostics.getInstance().isRunning());
    }

    @Test
    public void twoLevelCacheEvictsTheLeastRecentlyUsed() {
        TwoLevelCache<String, String> cache = new TwoLevelCache<>(1, 2, false);
        cache.put("a", "A");
        cache.put("b", "B");
        assertEquals("A", cache.get("a")); // "b" is now the eldest
        cache.put("c", "C");
        // Trace: puts of a and b, then get a, leave b as the eldest, so putting c evicts b while a
        // and c stay reachable.
        assertNull(cache.get("b"));
        assertEquals("A", cache.get("a"));
        // After remove, get returns null rather than the old value.
        cache.remove("a");
        assertNull(cache.get("a"));
    }

    @Test
    public void aTransactionThatCannotBeginStillLetsTheNextOneRun() throws Exception {
        AsyncDatabase db = TestSupport.app().getAgent().getThreadListRepository();
        db.getDatabase().close(); // beginTransaction now throws
        // The count of two means both callbacks must run: the first one despite its failed begin,
        // and the second one queued behind it. If the queue stalls, await returns false after five
        // seconds.
        CountDownLatch done = new CountDownLatch(2);
        db.runInTransaction(new AsyncDatabase.RunnableCallback(done::countDown));
        db.runInTransaction(new AsyncDatabase.RunnableCallback(done::countDown));
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
