/*
 * Drives the message list screen against a stub server and checks what its actions start. A tap on
 * a row, or on its number, leads to the post screen with a reply or quote. One menu item jumps to
 * similar threads and another deletes the cached dat file. Image links open the viewer, and other
 * links open a custom tab whose copy item reaches the clipboard through a broadcast. replyText
 * pops the next started-for-result activity, so each call consumes one reply intent.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import info.zalmenex.android.tuboroid.core.activity.common.ImageViewerActivity;
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoListActivity;
import info.zalmenex.android.tuboroid.core.activity.common.MessageInfoPostActivity;
import info.zalmenex.android.tuboroid.core.activity.common.ThreadInfoSimilarListActivity;
import info.zalmenex.android.tuboroid.core.broadcast.ClipboardReceiver;
import jp.emprise.android.x2chGear.R;

/** Reply, quote, number tap, next thread, delete cache; links and the custom tab's copy item. */
@RunWith(RobolectricTestRunner.class)
public class MsgActionTest {
    /**
     * Started in setUp and stopped in tearDown; the link test also stops it early, so stop runs
     * twice in that test.
     */
    private TalkStubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails unless the next for-result start is the post screen with request code 1 and the list's
     * own thread Uri. It returns the body text the post screen is given to prefill.
     */
    static String replyText(MessageInfoListActivity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MessageInfoPostActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, r.requestCode);
        assertEquals(a.getIntent().getData(), r.intent.getData());
        return r.intent.getStringExtra("KEY_THREAD_DEFAULT_TEXT");
    }

    @Test
    public void replyQuoteNumberTapAndNextThread() {
        // Two messages, the second holding an ampersand and a line break. The expected quote shows
        // each body line prefixed with "> ", and the break arriving with a space on each side of
        // the newline.
        long id = server.addThread("news", "Part1", "a", "x &\ny");
        MessageInfoListActivity a = MsgReadTest.open(id);
        TestSupport.idleUntil("messages", () -> a.listAdapter.getCount() == 2);
        // Tapping row 1, message 2, opens a choice dialog: item 0 replies with only the anchor,
        // item 1 also quotes the body.
        shadowOf(a.getListView()).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(">>2\n", replyText(a));
        shadowOf(a.getListView()).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(">>2\n> x & \n>  y\n", replyText(a));
        // Tapping the number in row 0 replies to message 1 directly, with no choice dialog.
        MsgFilterTest.row(a, 0).findViewById(R.id.message_number).performClick();
        TestSupport.idleFor(100);
        assertEquals(">>1\n", replyText(a));

        // Menu item 41 starts the similar-thread list with this thread's name and id, and finishes
        // this screen.
        shadowOf(a).getOptionsMenu().performIdentifierAction(41, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ThreadInfoSimilarListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Part1", next.getStringExtra("KEY_SEARCH_KEY_NAME"));
        assertEquals(id, next.getLongExtra("KEY_SEARCH_THREAD_ID", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksOpenTheViewerOrACustomTabWhoseCopyItemFillsTheClipboard() {
        long id = server.addThread("news", "t", "see https://example.com/p and https://example.com/i.png");
        MessageInfoListActivity a = MsgReadTest.open(id);
        TestSupport.idleUntil("messages", () -> a.listAdapter.getCount() == 1);
        TextView body = MsgFilterTest.row(a, 0).findViewById(R.id.message_body);
        // Spans come in text order: index 0 is the page link, index 1 the image link.
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        links[1].onClick(body);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://example.com/i.png", viewer.getDataString());
        links[0].onClick(body);
        Intent tab = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/p", tab.getDataString());
        // The tab carries a menu item titled with the copy label; its PendingIntent targets
        // ClipboardReceiver.
        Bundle item = (Bundle) tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);
        assertEquals(a.getString(R.string.label_copy_url), item.getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE));
        PendingIntent copy = item.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
        assertEquals(ClipboardReceiver.class.getName(), shadowOf(copy).getSavedIntent().getComponent().getClassName());
        try {
            // The fill-in Intent supplies the Uri as data, as the browser would when the item is
            // chosen; the receiver copies that data to the clipboard.
            copy.send(a, 0, new Intent().setData(Uri.parse("https://example.com/p")));
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        TestSupport.idleFor(100);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/p", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The dat cache must exist before the delete. With the server stopped, no new download can
        // recreate it while the test waits for menu item 42 to remove it.
        File dat = a.getAgent().getMessageFile(a.getAgent().getThreadInfo(a.getIntent().getData(), null, 0, null));
        assertTrue(dat.exists());
        server.stop();
        shadowOf(a).getOptionsMenu().performIdentifierAction(42, 0);
        TestSupport.idleUntil("cache deleted", () -> !dat.exists());
    }
}
