/*
 * Covers four screens under Robolectric. The image test serves a PNG from a local HttpServer and
 * waits for the viewer to download, cache and show it, then drives the share and open-outside menu
 * items and a missing image. The picker and help tests write display preferences, build the
 * screens and check the full-screen flag, orientation and theme they apply, and that a settings
 * change made while a screen is stopped finishes or recreates it. The flick test synthesises
 * horizontal swipes with fling and checks, for each value of pref_enable_flick, whether a swipe
 * goes back or starts the stored forward screen.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import info.zalmenex.android.tuboroid.core.activity.common.*;
import info.zalmenex.android.tuboroid.lib.activity.FilePickActivityBase;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import jp.emprise.android.x2chGear.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Image viewer, file picker, settings on screens, flicks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewerTest {
    /**
     * Shared by all tests here. Each test writes the keys it relies on before it builds its
     * screens.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app());

    @Test
    public void imageIsDownloadedShownSharedAndOpenedOutside() throws Exception {
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // Port 0 binds a free loopback port, which is read back below to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /cat.png has a handler, so the HttpServer answers other paths such as /none.png
        // with 404, which drives the failure case below.
        http.createContext("/cat.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            Uri uri = Uri.parse(base + "cat.png");
            ImageViewerActivity v = viewer(uri);
            ImageView image = v.findViewById(R.id.image_viewer_image);
            TestSupport.idleUntil("image", () -> image.getDrawable() != null);
            // Picks the same root the viewer caches under: the external cache directory when there
            // is one, otherwise the internal cache.
            File cache = v.getExternalCacheDir() != null ? v.getExternalCacheDir() : v.getCacheDir();
            // Byte-for-byte equality shows the cached file is the downloaded body, unchanged.
            assertArrayEquals(png, Files.readAllBytes(new File(cache, "images/cat.png").toPath()));

            // Menu item 1 shares the cached image as an ACTION_SEND of type image/png, whose
            // stream is a content URI under the provider authority that ends in the file name.
            shadowOf(v).getOptionsMenu().performIdentifierAction(1, 0);
            Intent share = shadowOf(v).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/png", share.getType());
            String stream = share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            assertTrue(stream, stream.startsWith("content://com.example.android.reader.provider/") && stream.endsWith("/cat.png"));
            // Menu item 2 hands the original http URI to another app.
            shadowOf(v).getOptionsMenu().performIdentifierAction(2, 0);
            assertEquals(uri, shadowOf(v).getNextStartedActivity().getData());

            ImageViewerActivity missing = viewer(Uri.parse(base + "none.png"));
            // On a failed load the viewer finishes itself and shows the load-failed toast.
            TestSupport.idleUntil("failure", missing::isFinishing);
            assertEquals(v.getString(R.string.toast_image_load_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            http.stop(0);
        }
    }

    private static ImageViewerActivity viewer(Uri uri) {
        Intent intent = new Intent(TestSupport.app(), ImageViewerActivity.class).setData(uri);
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    @Test
    public void pickerTakesTheWindowSettingsBrowsesPicksAndClosesOnASettingsChange() throws Exception {
        // Orientation "0" must come out as landscape and theme "2" as the sepia theme, as the
        // assertions below check.
        prefs.edit().putBoolean("pref_full_screen", true).putString("pref_screen_orientation", "0")
                .putString("pref_theme", "2").commit();
        File root = new File(TestSupport.app().getFilesDir(), "pick");
        File file = new File(root, "sub/a.txt");
        // mkdirs and createNewFile both return false when their target already exists, so this
        // also asserts a fresh tree.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        Intent intent = new Intent(TestSupport.app(), FilePickActivity.class)
                .putExtra(FilePickActivityBase.KEY_START_DIR, root.getPath());
        FilePickActivity p = Robolectric.buildActivity(FilePickActivity.class, intent).setup().get();
        assertTrue((p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        assertEquals(R.style.Theme_TuboroidSepia, (int) shadowOf(p).callGetThemeResId());
        // Directories are listed with a trailing slash. Clicking the row at position 1 enters sub,
        // where the same position holds a.txt.
        assertEquals("sub/", p.getListAdapter().getItem(1));
        p.getListView().performItemClick(null, 1, 0);
        assertEquals("a.txt", p.getListAdapter().getItem(1));
        p.getListView().performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals(Uri.fromFile(file), shadowOf(p).getResultIntent().getData());

        ActivityController<FilePickActivity> c = Robolectric.buildActivity(FilePickActivity.class, intent).setup();
        // A stop and restart with the settings unchanged must leave the picker open.
        c.pause().stop().restart();
        assertFalse(c.get().isFinishing());
        c.pause().stop();
        prefs.edit().putString("pref_theme", "1").commit();
        // The theme changed while the picker was stopped, so it finishes on restart.
        c.restart();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void changedThemeRecreatesTheScreenWithIt() {
        ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
        c.pause().stop();
        // Theme "1" must give the light theme and orientation "1" portrait, as asserted below.
        prefs.edit().putString("pref_theme", "1").putString("pref_screen_orientation", "1").commit();
        c.restart();
        // Runs the work posted on restart, so the screen has applied the new theme and orientation
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.style.Theme_TuboroidLight, (int) shadowOf(c.get()).callGetThemeResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
    }

    /** A fast horizontal swipe: dx > 0 goes rightward. */
    private static void fling(Activity a, float dx) {
        // Three events 10 ms apart along y 200, starting at x 150. With dx 100 the move lands at
        // 200 and the up at 250, so the swipe covers 100 px in 20 ms.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150 + dx / 2, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150 + dx, 200, 0));
    }

    @Test
    public void flickBackLeavesAForwardThatTheNextLeftFlickStartsPerSetting() {
        // The board list loads from the talk server, so one must be running while these screens
        // are built.
        TalkStubServer server = TestSupport.startServer();
        try {
            BoardInfoListActivity boards = Robolectric.buildActivity(BoardInfoListActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(boards);
            // The board list and the list screens open the app's screens for their result.
            shadow.getOptionsMenu().performIdentifierAction(R.id.menu_help, 0);
            ShadowActivity.IntentForResult help = shadow.getNextStartedActivityForResult();
            // Both the help item here and search on the history list start their screen for a
            // result with request code 0.
            assertEquals(0, help.requestCode);
            HistoryInfoListActivity history = Robolectric.buildActivity(HistoryInfoListActivity.class).setup().get();
            history.onSearchRequested();
            assertEquals(0, shadowOf(history).getNextStartedActivityForResult().requestCode);
            // Drops the recorded starts, so the null check after the result only sees activities
            // started by the result itself.
            shadow.clearNextStartedActivities();

            HelpActivity left = Robolectric.buildActivity(HelpActivity.class, help.intent).setup().get();
            // A rightward swipe on the help screen is the back flick, and it must finish the
            // screen.
            fling(left, 100);
            assertTrue(left.isFinishing());
            // Robolectric's onBackPressed skips the activity's finish(), which Back ends in on a device.
            left.finish();
            // The result only stores the forward, so Back stays on this screen.
            shadow.receiveResult(help.intent, Activity.RESULT_CANCELED, shadowOf(left).getResultIntent());
            assertNull(shadow.getNextStartedActivity());
            // Setting 0: both ways, 1: forward only, 2: back only, 3: none.
            for (int i = 0; i < 4; i++) {
                prefs.edit().putString("pref_enable_flick", String.valueOf(i)).commit();
                // Clears the finishing flag left by the previous round's back flick, so each
                // setting is judged only by its own swipe.
                shadow.resetIsFinishing();
                fling(boards, 100);
                // Settings 0 and 2 allow back, so the rightward swipe finishes the board list;
                // with 1 and 3 it does not.
                assertEquals(i == 0 || i == 2, boards.isFinishing());
                fling(boards, -100);
                ShadowActivity.IntentForResult forward = shadow.getNextStartedActivityForResult();
                // Settings 0 and 1 allow forward, so the leftward swipe restarts the stored help
                // screen with request code 0; with 2 and 3 nothing starts.
                assertEquals(i < 2, forward != null);
                if (forward != null) {
                    assertEquals(0, forward.requestCode);
                    assertEquals(HelpActivity.class.getName(), forward.intent.getComponent().getClassName());
                }
            }
        } finally {
            server.stop();
        }
    }
}
