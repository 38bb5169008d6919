/*
 * Feeds raw dat lines straight into a SidLoader receiver and checks the parse. Lines with too few
 * fields are dropped, and numbering counts only the kept lines. Entities and line-break tags in
 * the body are decoded, and toDatLine gives back the first four fields unchanged. The first line's
 * extra field sets the thread name, and the kept count sets onlineCount.
 */
import static org.junit.Assert.*;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.thread.SidLoader;
import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;
import info.zalmenex.android.tuboroid.core.data.common.MessageInfo;

/** Dat lines to numbered messages: broken lines are skipped, the first line gives the thread name. */
@RunWith(RobolectricTestRunner.class)
public class MsgRulesTest {
    @Test
    public void datLinesAreNumberedFromOneSkippingBrokenLines() {
        ThreadInfo t = TestSupport.app().getAgent().getThreadInfo(Uri.parse("https://talk.jp/boards/news/1700000000"), null, 0, null);
        List<List<MessageInfo>> got = new java.util.ArrayList<>();
        // An instance initializer in an anonymous subclass calls createReceiver from inside the
        // class; the listener collects each list passed to onLoaded.
        new SidLoader(TestSupport.app().getAgent()) {
            {
                createReceiver(t, "s", false, new LoadListener() {
                    public void onOffline(ThreadInfo info) {
                    }

                    public void onError(boolean useCache) {
                    }

                    public void onLoaded(ThreadInfo info, List<MessageInfo> messages) {
                        got.add(messages);
                    }
                }).onReceived(Arrays.asList("名無し<>sage<>2024/01/01 ID:ab<>a &amp; b <br> c<>T &amp; x", "broken<>line",
                        "n2<><>h2<>second<>"));
            }
        };
        List<MessageInfo> m = got.get(0);
        // Three lines in, two messages out: the broken line is skipped, and the third line is
        // numbered 2, not 3.
        assertEquals(2, m.size());
        assertEquals(2, m.get(1).number);
        assertEquals("second", m.get(1).body);
        assertEquals("a & b \n c", m.get(0).body);
        // The round trip keeps the escaped body and the break tag as received, while body holds
        // the decoded text.
        assertEquals("名無し<>sage<>2024/01/01 ID:ab<>a &amp; b <br> c", m.get(0).toDatLine());
        assertEquals("T & x", t.threadName);
        // The fifth field of the first line is decoded into the thread name, and onlineCount
        // equals the two parsed messages.
        assertEquals(2, t.onlineCount);
    }
}
