/*
 * Drives SettingActivity through backup export and restore, picking a font file, the help pages
 * and the update alarm. Results are checked in the boards table and in the dialogs shown. Database
 * work goes through the agent's AsyncDatabase worker: onDb queues it in a transaction and returns
 * a latch, and await blocks on it. exec and count are built on those two. click taps a
 * preference's row and idles the main looper, and pick then returns a file as if from
 * FilePickActivity. open inserts one bookmarked board first, so a count of 1 is each test's
 * baseline.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.webkit.*;
import android.widget.ListAdapter;

import db.AsyncDatabase;
import info.zalmenex.android.tuboroid.core.activity.common.*;
import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.*;
import java.util.function.Consumer;
import jp.emprise.android.x2chGear.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** Settings: backup and restore, font file, help pages, the update alarm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Counts bookmarked boards; the flag is bound as the string "1".
     */
    private static final String BOOKMARKS = "SELECT COUNT(*) FROM boards WHERE bookmark_flg=?";
    private final TuboroidApplication app = TestSupport.app();

    /** The latch opens once the work has run on the database worker. */
    static CountDownLatch onDb(Consumer<SQLiteDatabase> work) {
        // The work runs inside runInTransaction on the worker; the latch counts down only after
        // the work returns, so work that throws leaves it closed and await fails.
        AsyncDatabase r = TestSupport.app().getAgent().getThreadListRepository();
        CountDownLatch done = new CountDownLatch(1);
        r.runInTransaction(new AsyncDatabase.EmptyErrorCallback() {
            @Override
            public void run() {
                work.accept(r.getDatabase());
                done.countDown();
            }
        });
        return done;
    }

    static void await(CountDownLatch latch) {
        try {
            // Ten seconds bounds the wait, so a stuck worker fails the test instead of hanging it.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void exec(String sql, Object... args) {
        await(onDb(db -> db.execSQL(sql, args)));
    }

    static long count() {
        // A one-element array lets the lambda on the worker hand the result back.
        long[] n = { 0 };
        await(onDb(db -> n[0] = DatabaseUtils.longForQuery(db, BOOKMARKS, new String[] { "1" })));
        return n[0];
    }

    /** Taps the preference's row. */
    static void click(PreferenceActivity a, String key) {
        ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by identity with the Preference object, and the matching position
            // is clicked; a key with no row clicks nothing.
            if (rows.getItem(i) == a.findPreference(key)) {
                a.getListView().performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is still showing, so a dismissed or cancelled
        // dialog counts as no message; a showing dialog is cast to AlertDialog.
        return d != null && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
    }

    private SettingActivity open() {
        exec("INSERT INTO boards (server, board_id, board_name, bookmark_flg) VALUES (?, ?, ?, ?)", "s", "news", "N", 1);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The item must start FilePickActivity; the file is returned to it as picked. */
    private static void pick(SettingActivity a, String key, File file) {
        click(a, key);
        // peek leaves the request queued; receiveResult then delivers the file Uri as
        // FilePickActivity would.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(FilePickActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void exportThenRestoreOfThePickedFileBringsBookmarksBack() {
        SettingActivity a = open();
        click(a, "pref_backup_export");
        String done = a.getString(R.string.dialog_backup_finished);
        TestSupport.idleUntil("export", () -> done.equals(shownMessage()));
        // Deleting every board drops the count to 0, so a count of 1 after the restore shows the
        // backup came back.
        exec("DELETE FROM boards");

        // The picker starts in the backup folder; its row "backup.json" is the file to restore.
        click(a, "pref_backup_restore");
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        FilePickActivity p = Robolectric.buildActivity(FilePickActivity.class, request).setup().get();
        ListAdapter rows = p.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("backup.json".equals(rows.getItem(i))) {
                p.getListView().performItemClick(null, i, 0);
            }
        }
        assertTrue(p.isFinishing());
        // The picker's own result code and intent are passed back, as the system does when the
        // picker finishes.
        shadowOf(a).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        String restored = a.getString(R.string.dialog_restore_finished);
        TestSupport.idleUntil("restore", () -> restored.equals(shownMessage()));
        assertEquals(1, count());
    }

    @Test
    public void failedRestoreRollsBackAndShowsWhy() throws Exception {
        SettingActivity a = open();
        File bad = new File(app.getFilesDir(), "bad.json");
        // The threads entry names a column the table lacks, so the restore fails. The message must
        // name that column, and the board from open must remain, which shows the restore rolled
        // back.
        Files.writeString(bad.toPath(), "{\"boards\":[],\"threads\":[{\"no_such_column\":1}]}");
        pick(a, "pref_backup_restore", bad);
        TestSupport.idleUntil("failure", () -> String.valueOf(shownMessage()).contains("no_such_column"));
        assertEquals(1, count());
    }

    @Test
    public void cancelledBackupAndRestoreDoNothing() throws Exception {
        SettingActivity a = open();
        File empty = new File(app.getFilesDir(), "empty.json");
        Files.writeString(empty.toPath(), "{}");
        CountDownLatch release = new CountDownLatch(1);
        // Blocks the worker on release, so export and restore are still queued when their dialogs
        // are cancelled.
        onDb(db -> await(release));
        click(a, "pref_backup_export");
        ShadowDialog.getLatestDialog().cancel();
        pick(a, "pref_backup_restore", empty);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing after the cancels lets the queued work run; the count stays at 1, and no
        // result dialog shows afterward.
        release.countDown();
        assertEquals(1, count());
        TestSupport.idleFor(200);
        assertNull(shownMessage());
    }

    @Test
    public void pickedFontFileIsTheTypefaceElseTheAsset() throws Exception {
        File font = new File(app.getFilesDir(), "aa.ttf");
        // The typeface shadow reports the picked file's name as the family name, so the file's
        // contents are not examined.
        Files.write(font.toPath(), new byte[] { 0, 1, 0, 0 });
        pick(open(), "pref_font_file", font);
        assertEquals("aa.ttf", fontName(app.viewSettings));
        // Once the picked file is gone, a new ViewSettings falls back to the bundled font asset.
        assertTrue(font.delete());
        assertEquals("mona-outline.ttf", fontName(new ViewSettings(app)));
    }

    private static String fontName(ViewSettings settings) {
        return ((ShadowLegacyTypeface) Shadow.extract(settings.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void helpTermsPolicyOpenTheirAssetPagesAndOtherLinksOpenOutside() throws Exception {
        SettingActivity a = open();
        String[] keys = { "pref_help", "pref_terms", "pref_policy" };
        String[] pages = { "index", "terms", "policy" };
        HelpActivity help = null;
        for (int i = 0; i < 3; i++) {
            click(a, keys[i]);
            Intent intent = shadowOf(a).getNextStartedActivity();
            // The help screen picks its page from this int extra, 0 to 2 in the order of keys and
            // pages.
            assertEquals(i, intent.getIntExtra("INTENT_EXTRA_KEY", -1));
            help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            WebView web = help.findViewById(R.id.help_main_box);
            assertEquals("file:///android_asset/help/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            // Opening the asset shows the page really exists in the app's assets, not only that
            // its URL was loaded.
            app.getAssets().open("help/" + pages[i] + ".html").close();
        }
        WebView web = help.findViewById(R.id.help_main_box);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Asset URLs stay in the WebView; any other URL is handed to an outside ACTION_VIEW
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/help/terms.html"));
        assertNull(shadowOf(help).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://x.jp/"));
        Intent outside = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://x.jp/", outside.getAction() + " " + outside.getDataString());
    }

    @Test
    public void updateSettingsArmTheAlarmOnTheIntervalBoundaryAndCancelIt() {
        SettingActivity a = open();
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        // The first click turns the update service on; the interval is then set to 15 minutes.
        click(a, "favorites_update_service");
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("favorites_update_interval", "15").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(15 * 60000L, alarm.interval);
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        // The first trigger lies in the future, at most one interval away, and on a clock
        // boundary: for example, at 10:07 with 15 minutes the trigger is 10:15:00.
        assertTrue(wait > 0 && wait <= 15 * 60000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(0, at.get(Calendar.MINUTE) % 15);
        assertEquals(0, at.get(Calendar.SECOND));

        // A second click turns the service off and cancels the alarm.
        click(a, "favorites_update_service");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
