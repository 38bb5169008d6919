import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;

/**
 * The start command: `mvn -q test -Dtest=StartApp`. Serves a seeded board menu from the local
 * talk server replacement, launches the manifest's launcher activity and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Keyed with the application's own secret key, with a user/pass account the server
        // accepts.
        TalkStubServer server = new TalkStubServer(((TuboroidApplication) app).getSecretKey(), "YOUR_APP_KEY", "user", "pass");
        // Port 0 lets the server pick a free port, which is returned for the talk.server property.
        int port = server.start(0);
        try {
            server.addBoard("ニュース", "ニュース速報", "news", false, "ニュースの板です。");
            server.addBoard("雑談", "なんでも雑談", "chat", false, "雑談の板です。");
            server.addThread("news", "テストスレ Part1", "最初の書き込み", "二番目の書き込み");
            // Set before the activity is built, so its first load already goes to this server.
            System.setProperty("talk.server", "http://127.0.0.1:" + port);

            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Takes the first launcher match, and throws if none is declared.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            // The class name makes the intent explicit, and the package filter used only for the
            // query is removed.
            Intent launch = main.setClassName(app, launcher.activityInfo.name).setPackage(null);
            // asSubclass throws ClassCastException unless the launcher is an
            // ExpandableListActivity.
            ExpandableListActivity activity = Robolectric
                    .buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(ExpandableListActivity.class), launch)
                    .setup().get();
            ExpandableListAdapter adapter = activity.getExpandableListAdapter();
            // Polls until the adapter has a group or 10 seconds pass. On a timeout it still prints
            // the title, with no groups, instead of failing.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && adapter.getGroupCount() == 0; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            ViewGroup list = activity.getExpandableListView();
            System.out.println("title: " + activity.getTitle());
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                // Expanding only affects the on-screen list; the printed views are built from the
                // adapter directly.
                activity.getExpandableListView().expandGroup(g);
                System.out.println("[" + text(adapter.getGroupView(g, true, null, list)) + "]");
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    System.out.println("  " + text(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list)));
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Searches depth-first for the first TextView and returns its text. A view with no TextView
     * gives null, which is printed as "null".
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = text(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}
