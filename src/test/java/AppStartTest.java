/*
 * Robolectric test that the launcher entry opens the board list screen and that the screen fills
 * its expandable list from the stub server. The server starts before each test and stops after it,
 * so every test gets fresh data.
 */
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import info.zalmenex.android.tuboroid.core.activity.common.BoardInfoListActivity;
import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private TalkStubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherShowsTheServedBoardList() {
        // Read from the package manager, so the test also checks that the manifest makes the board
        // list the launcher activity.
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        assertEquals(BoardInfoListActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives create, start, resume and visible, as a real launch would.
        BoardInfoListActivity activity = Robolectric.buildActivity(BoardInfoListActivity.class, launch).setup().get();
        ExpandableListAdapter adapter = activity.getExpandableListAdapter();
        // The list fills asynchronously, so the test waits until two groups appear before reading
        // them.
        TestSupport.idleUntil("board list", () -> adapter.getGroupCount() == 2);
        // Group 0 is compared as a plain string, and child 0 of group 1 as a BoardInfo.
        assertEquals("ニュース", adapter.getGroup(0));
        assertEquals("なんでも雑談", ((BoardInfo) adapter.getChild(1, 0)).boardName);
    }
}
