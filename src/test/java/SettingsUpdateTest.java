import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.input.FileLogger;

import info.zalmenex.android.tuboroid.core.activity.common.BookmarkInfoListActivity;
import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.broadcast.BeginCheckTimerUpdateReceiver;
import info.zalmenex.android.tuboroid.core.broadcast.ClipboardReceiver;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The background update of bookmarked threads, its service flags, the clipboard receiver, the log file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {
    private final TuboroidApplication app = TestSupport.app();
    private TalkStubServer server;

    /** Records the flag calls, and runs the service as it is. */
    public static class FlagService extends TuboroidService {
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

    /** Lets bindService reach the service, as the system does. */
    private FlagService bind() {
        FlagService s = Robolectric.setupService(FlagService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TuboroidService.class), s.onBind(null));
        return s;
    }

    @Test
    public void alarmUpdatesTheBookmarkedThreadWithEntriesAndTheOpenListReloads() throws Exception {
        server = TestSupport.startServer();
        long id = server.addThread("news", "T", "one", "two");
        SettingsSupport.sql("INSERT INTO threads (server, board_id, thread_id, thread_name, board_name, online_count, bookmark_flg)"
                + " VALUES ('classic.talk-platform.com', 'news', ?, 'T', 'N', 1, 1)", String.valueOf(id));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("favorites_update_service", true)
                .putBoolean("favorites_update_service_fetch_entries", true).commit();
        bind();
        BookmarkInfoListActivity list = Robolectric.buildActivity(BookmarkInfoListActivity.class).setup().get();
        TestSupport.idleUntil("list", () -> list.getListAdapter().getCount() == 1);
        app.sendBroadcast(new Intent(app, BeginCheckTimerUpdateReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation.send();
        TestSupport.idleUntil("reload", () -> ((BookmarkItem) list.getListAdapter().getItem(0)).getThread().onlineCount == 2);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> TuboroidService.ACTION_THREAD_DATA_UPDATED.equals(i.getAction())));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        File root = TuboroidApplication.getStorageRoot(app) != null ? TuboroidApplication.getStorageRoot(app) : app.getCacheDir();
        assertTrue(new File(root, "dat/classic.talk-platform.com/news/" + id + ".dat").length() > 0);
    }

    @Test
    public void bookmarksSetTheServiceFlagsOnResumeAndPause() {
        FlagService s = bind();
        ActivityController<BookmarkInfoListActivity> c = Robolectric.buildActivity(BookmarkInfoListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        c.pause();
        assertEquals(List.of("foreground false", "background false"), s.calls);
    }

    @Test
    public void customTabCopyItemPutsTheUrlOnTheClipboard() throws Exception {
        PendingIntent copy = PendingIntent.getBroadcast(app, 0, new Intent(app, ClipboardReceiver.class), 0);
        copy.send(app, 0, new Intent().setData(Uri.parse("https://talk.jp/boards/news/1")));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("https://talk.jp/boards/news/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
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
            FileLogger.setFileEnabled(false);
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String log = Files.readString(new File(app.getExternalFilesDir("log"), day + ".log.txt").toPath());
        assertTrue(log, log.contains("[WARN]") && log.contains("w-line") && log.contains("[ERROR]\t") && log.contains("e-line"));
        assertFalse(log, log.contains("d-line") || log.contains("i-line") || log.contains("t-line"));
    }
}
