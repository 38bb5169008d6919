import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;

/** Shared test support: the seeded talk server replacement and waiting on the main looper. */
final class TestSupport {
    static final String ACCOUNT_ID = "user";
    /**
     * Contains &, + and %, which form and URL encoding change, so a successful login needs them
     * sent encoded.
     */
    static final String ACCOUNT_PW = "pa&ss+%";

    private TestSupport() {
    }

    static TuboroidApplication app() {
        return (TuboroidApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the server replacement on a free loopback port with two categories of one board each
     * ("news" and "chat", no threads yet), and points talk.server at it.
     */
    static TalkStubServer startServer() {
        TalkStubServer server = new TalkStubServer(app().getSecretKey(), "YOUR_APP_KEY", ACCOUNT_ID, ACCOUNT_PW);
        // 0 asks for any free port; the port actually bound is returned and goes into talk.server.
        int port = server.start(0);
        // The news description holds markup and special characters that the local-rules test
        // expects to come through unchanged.
        server.addBoard("ニュース", "ニュース速報", "news", false, "ニュースの<b>ルール</b> #1 100%");
        server.addBoard("雑談", "なんでも雑談", "chat", false, "雑談のルール");
        // A system property, so it outlives the server; each call overwrites it with the new port.
        System.setProperty("talk.server", "http://127.0.0.1:" + port);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so posted callbacks run first. The condition is tested
            // before the deadline, so one that holds when time runs out still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep lets background threads post their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, for checks that something does not happen. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Unlike idleUntil, this never ends early; it is used to show that something stays
        // unchanged.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a text resource from the server replacement, as the app would ask for it. */
    static String fetch(String url) throws Exception {
        String mapped = System.getProperty("talk.server") + "/" + url.substring("https://".length());
        try (InputStream in = new URL(mapped).openStream()) {
            // Decodes the body as MS932, the Windows variant of Shift_JIS.
            return new String(in.readAllBytes(), Charset.forName("MS932"));
        }
    }
}
