import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.json.JsonDiff;
import cache.TwoLevelCache;
import app.tracking.TrackerRegistry;
import app.tracking.TrackingManager;
import diagnostics.Diagnostics;
import remoteconfig.FetchSettings;
import tracker.Tracker;

/** Rules under the library parts: JsonDiff, the tracker registry's start/stop edges, TwoLevelCache's eviction,
 * FetchSettings' bound. */
@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {
    private static boolean same(String a, String b) throws Exception {
        return JsonDiff.isEqual(a == null ? null : new JSONObject(a), b == null ? null : new JSONObject(b));
    }

    @Test
    public void jsonDiffIsDeepAndNullSafe() throws Exception {
        assertTrue(same(null, null));
        assertFalse(same("{}", null));
        assertFalse(same(null, "{}"));
        assertTrue(same("{\"a\":1,\"b\":[1,{\"c\":null}]}", "{\"b\":[1.0,{\"c\":null}],\"a\":1}"));
        assertFalse(same("{\"a\":[1,2]}", "{\"a\":[2,1]}"));
        assertFalse(same("{\"a\":{\"c\":1}}", "{\"a\":{\"c\":2}}"));
        assertFalse(same("{\"a\":1}", "{\"a\":\"1\"}"));
        assertFalse(same("{\"a\":1}", "{\"a\":1,\"b\":2}"));
        assertFalse(same("{\"a\":1,\"b\":2}", "{\"a\":1,\"c\":2}"));
    }

    @Test
    public void trackingStartsOnTheFirstActiveTrackerAndStopsAfterTheLast() {
        TrackingManager manager = TrackingManager.getInstance();
        manager.init(TestSupport.app());
        WebView web = new WebView(TestSupport.app());
        Tracker first = new Tracker(web, web);
        Tracker second = new Tracker(web, web);
        first.start();
        assertTrue(Diagnostics.getInstance().isRunning());
        manager.setFontScale(0.5f);
        second.start(); // not a first start: the system value (1.0) is not pushed again
        assertEquals(0.5f, manager.getFontScale(), 0f);
        first.finish();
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
        assertNull(cache.get("b"));
        assertEquals("A", cache.get("a"));
        cache.remove("a");
        assertNull(cache.get("a"));
    }

    @Test
    public void fetchSettingsBound() {
        assertEquals(43200, new FetchSettings.Builder().build().getMinimumFetchInterval());
        FetchSettings none = new FetchSettings.Builder().setMinimumFetchInterval(0).build();
        assertEquals(0, none.getMinimumFetchInterval());
        assertEquals(60, none.getFetchTimeout());
    }
}
