import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import app.thread.cache.ThreadListRepository;
import db.AsyncDatabase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;

/** Helpers of the settings-area tests: preference clicks and SQL on the database worker. */
final class SettingsSupport {
    private SettingsSupport() {
    }

    /** Clicks the preference row of the key, as a tap on the settings list does. */
    static void click(PreferenceActivity a, String key) {
        ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == a.findPreference(key)) {
                a.getListView().performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the SQL on the database worker after the work queued so far; a SELECT gives its first int. */
    static int sql(String sql, String... args) {
        ThreadListRepository r = TestSupport.app().getAgent().getThreadListRepository();
        int[] out = { -1 };
        CountDownLatch done = new CountDownLatch(1);
        r.runInTransaction(new AsyncDatabase.EmptyErrorCallback() {
            @Override
            public void run() {
                try {
                    if (sql.startsWith("SELECT")) {
                        Cursor c = r.getDatabase().rawQuery(sql, args);
                        out[0] = c.moveToFirst() ? c.getInt(0) : -1;
                        c.close();
                    } else {
                        r.getDatabase().execSQL(sql, args);
                    }
                } finally {
                    done.countDown();
                }
            }
        });
        await(done);
        return out[0];
    }

    /** Holds the database worker until the returned latch is released. */
    static CountDownLatch holdDb() {
        CountDownLatch release = new CountDownLatch(1);
        TestSupport.app().getAgent().getThreadListRepository().runInTransaction(new AsyncDatabase.EmptyErrorCallback() {
            @Override
            public void run() {
                await(release);
            }
        });
        return release;
    }

    static void await(CountDownLatch latch) {
        try {
            if (!latch.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("timed out");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the latest alert dialog when it is showing, else null. */
    static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof android.app.AlertDialog && d.isShowing()
                ? String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()) : null;
    }
}
