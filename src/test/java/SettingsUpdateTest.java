import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.input.FileLogger;
import info.zalmenex.android.tuboroid.core.activity.common.BookmarkInfoListActivity;
import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.common.BookmarkItem;
import info.zalmenex.android.tuboroid.core.service.TuboroidService;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** The alarm's background update of bookmarked threads, the service flags set by the bookmarks screen, the log file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {
    private final TuboroidApplication app = TestSupport.app();
    /**
     * Only the alarm test sets this, and tearDown stops it only when it is non-null, so the flag
     * and log tests need not start a server.
     */
    private TalkStubServer server;

    /** Records the flag calls. */
    public static class FlagService extends TuboroidService {
        /**
         * Each override appends "foreground <b>" or "background <b>" without calling the
         * superclass, so the list keeps the exact values and their order.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void setForegroundUpdate(boolean b) {
            calls.add("foreground " + b);
        }

        @Override
        public void setBackgroundUpdate(boolean b) {
            calls.add("background " + b);
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** bindService reaches the service, as on a device. */
    private FlagService bind() {
        FlagService s = Robolectric.setupService(FlagService.class);
        // Registers this instance's binder for the TuboroidService component, so a bindService
        // from the app to TuboroidService is handed the recording service instead of a new real
        // one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TuboroidService.class), s.onBind(null));
        return s;
    }

    @Test
    public void alarmUpdatesTheBookmarkedThreadWithEntriesAndTheOpenListReloads() throws Exception {
        // Set before the app start's broadcast to BeginCheckTimerUpdateReceiver is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("favorites_update_service", true)
                .putBoolean("favorites_update_service_fetch_entries", true).commit();
        server = TestSupport.startServer();
        long id = server.addThread("news", "T", "one", "two");
        // The row is written with online_count 1 and bookmark_flg 1 while the server thread has
        // two messages, so a count of 2 later shows that the update fetched it.
        SettingsScreenTest.exec("INSERT INTO threads (server, board_id, thread_id, thread_name, board_name, online_count, bookmark_flg)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", "classic.talk-platform.com", "news", id, "T", "N", 1, 1);
        // Bound before the list is built, so the screen's bindService already reaches the
        // recording service.
        bind();
        BookmarkInfoListActivity list = Robolectric.buildActivity(BookmarkInfoListActivity.class).setup().get();
        TestSupport.idleUntil("list", () -> list.getListAdapter().getCount() == 1);

        // Sends the PendingIntent of the first scheduled alarm directly, which relies on the app
        // start having scheduled the update alarm first.
        shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation.send();
        TestSupport.idleUntil("reload", () -> ((BookmarkItem) list.getListAdapter().getItem(0)).getThread().onlineCount == 2);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> TuboroidService.ACTION_THREAD_DATA_UPDATED.equals(i.getAction())));
        // The update must have released its wake lock by the time the reload is seen.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        File root = TuboroidApplication.getStorageRoot(app);
        // Uses the cache directory when the app reports no storage root, the same place the dat
        // file goes in that case.
        root = root != null ? root : app.getCacheDir();
        // The path is dat/<server>/<board>/<thread id>.dat, and a non-empty file shows the entries
        // were fetched, as the fetch_entries preference asked.
        assertTrue(new File(root, "dat/classic.talk-platform.com/news/" + id + ".dat").length() > 0);
    }

    @Test
    public void bookmarksSetTheServiceFlagsOnResumeAndPause() {
        FlagService s = bind();
        Robolectric.buildActivity(BookmarkInfoListActivity.class).setup().pause();
        // Runs the posted work so both flag calls have landed before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact list equality: an extra call, a true value or the other order fails the test.
        assertEquals(List.of("foreground false", "background false"), s.calls);
    }

    @Test
    public void withFileOutputWarningsAndErrorsGoToTheDaysLogFile() throws Exception {
        FileLogger.setFileEnabled(true);
        try {
            FileLogger.debug("d-line");
            FileLogger.info("i-line");
            FileLogger.trace("t-line");
            FileLogger.warn("w-line");
            FileLogger.error("e-line");
        } finally {
            // Turned off in finally, so a throwing log call cannot leave file output on for the
            // tests that follow.
            FileLogger.setFileEnabled(false);
        }
        // The file is named after the current day in yyyyMMdd form plus .log.txt, under the
        // external "log" files directory.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String log = Files.readString(new File(app.getExternalFilesDir("log"), day + ".log.txt").toPath());
        assertTrue(log, log.contains("[WARN]") && log.contains("w-line") && log.contains("e-line"));
        // Debug, info and trace lines must not reach the file.
        assertFalse(log, log.contains("d-line") || log.contains("i-line") || log.contains("t-line"));
    }
}
