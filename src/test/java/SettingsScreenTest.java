import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;

import info.zalmenex.android.tuboroid.core.activity.common.FilePickActivity;
import info.zalmenex.android.tuboroid.core.activity.common.HelpActivity;
import info.zalmenex.android.tuboroid.core.activity.common.SettingActivity;
import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.core.data.common.ViewSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import jp.emprise.android.x2chGear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** Settings: backup and restore, font file, help pages, the update alarm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private static final String BOOKMARKS = "SELECT COUNT(*) FROM boards WHERE bookmark_flg=1";
    private final TuboroidApplication app = TestSupport.app();

    private SettingActivity open() {
        SettingsSupport.sql("INSERT INTO boards (server, board_id, board_name, bookmark_flg) VALUES ('s', 'news', 'N', 1)");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Clicks the item, which must start FilePickActivity, and returns the pick of the file to it. */
    private static void pick(SettingActivity a, String key, File file) {
        SettingsSupport.click(a, key);
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(FilePickActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void exportThenRestoreOfThePickedFileBringsBookmarksBack() {
        SettingActivity a = open();
        SettingsSupport.click(a, "pref_backup_export");
        String done = a.getString(R.string.dialog_backup_finished);
        TestSupport.idleUntil("export", () -> done.equals(SettingsSupport.shownMessage()));
        SettingsSupport.sql("DELETE FROM boards");

        // The picker starts in the backup folder; its row "backup.json" is the file to restore.
        SettingsSupport.click(a, "pref_backup_restore");
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        FilePickActivity p = Robolectric.buildActivity(FilePickActivity.class, request).setup().get();
        ListAdapter rows = p.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("backup.json".equals(rows.getItem(i))) {
                p.getListView().performItemClick(null, i, 0);
            }
        }
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        String restored = a.getString(R.string.dialog_restore_finished);
        TestSupport.idleUntil("restore", () -> restored.equals(SettingsSupport.shownMessage()));
        assertEquals(1, SettingsSupport.sql(BOOKMARKS));
    }

    @Test
    public void failedRestoreRollsBackAndShowsWhy() throws Exception {
        SettingActivity a = open();
        File bad = new File(app.getFilesDir(), "bad.json");
        Files.writeString(bad.toPath(), "{\"boards\":[],\"threads\":[{\"no_such_column\":1}]}");
        pick(a, "pref_backup_restore", bad);
        TestSupport.idleUntil("failure", () -> String.valueOf(SettingsSupport.shownMessage()).contains("no_such_column"));
        assertEquals(1, SettingsSupport.sql(BOOKMARKS));
    }

    @Test
    public void cancelledBackupAndRestoreDoNothing() throws Exception {
        SettingActivity a = open();
        File backup = new File(TuboroidApplication.getStorageRoot(a) != null ? TuboroidApplication.getStorageRoot(a) : a.getFilesDir(), "backup.json");
        File empty = new File(app.getFilesDir(), "empty.json");
        Files.writeString(empty.toPath(), "{}");
        CountDownLatch held = SettingsSupport.holdDb();
        SettingsSupport.click(a, "pref_backup_export");
        ShadowDialog.getLatestDialog().cancel();
        pick(a, "pref_backup_restore", empty);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
        assertEquals(1, SettingsSupport.sql(BOOKMARKS));
        TestSupport.idleFor(100);
        assertNull(SettingsSupport.shownMessage());
        assertFalse(backup.exists());
    }

    @Test
    public void pickedFontFileIsTheTypefaceElseTheAsset() throws Exception {
        SettingActivity a = open();
        File font = new File(app.getFilesDir(), "aa.ttf");
        Files.write(font.toPath(), new byte[] { 0, 1, 0, 0 });
        pick(a, "pref_font_file", font);
        assertEquals(font.getName(), fontName(app.viewSettings));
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
            SettingsSupport.click(a, keys[i]);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(i, intent.getIntExtra("INTENT_EXTRA_KEY", -1));
            help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            WebView web = help.findViewById(R.id.help_main_box);
            assertEquals("file:///android_asset/help/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            app.getAssets().open("help/" + pages[i] + ".html").close();
        }
        WebView web = help.findViewById(R.id.help_main_box);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/help/terms.html"));
        assertNull(shadowOf(help).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/a"));
        Intent outside = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/a", outside.getDataString());
    }

    @Test
    public void updateSettingsArmTheAlarmOnTheIntervalBoundaryAndCancelIt() {
        SettingActivity a = open();
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        SettingsSupport.click(a, "favorites_update_service");
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("favorites_update_interval", "15").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(15 * 60000L, alarm.interval);
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 15 * 60000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(0, at.get(Calendar.MINUTE) % 15);
        assertEquals(0, at.get(Calendar.SECOND));

        SettingsSupport.click(a, "favorites_update_service");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
