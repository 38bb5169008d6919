package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.a_2;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import remoteconfig.ConfigFailureException;
import remoteconfig.FetchSettings;
import remoteconfig.HttpStatusException;
import remoteconfig.ThrottledException;

/** E3: remote config settings, fetch-and-activate, throttling and the config exceptions. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigExample {
    /** Tasks.await is refused on this thread, so poll. */
    private static <T> Task<T> done(Task<T> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!task.isComplete()) {
            assertTrue("task done", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return task;
    }

    @Test
    public void fetchActivateAndThrottle() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        a_2 config = new a_2(dir);
        done(config.setConfigSettingsAsync(new FetchSettings.Builder().setMinimumFetchInterval(3600).build()));
        config.setDefaults(Map.of("greeting", "hello"));

        assertEquals(true, done(config.fetchAndActivate()).getResult());
        assertEquals("hello", config.getString("greeting"));
        String active = new String(Files.readAllBytes(new File(dir, "remote_config_active.json").toPath()), "UTF-8");
        assertTrue(active, active.contains("\"greeting\":\"hello\""));

        // within the hour set above, a second fetch is throttled
        assertTrue(done(config.fetch()).getException() instanceof ThrottledException);

        try {
            new FetchSettings.Builder().setMinimumFetchInterval(-1);
            fail("negative interval accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(503, new HttpStatusException(503, "unavailable").getStatusCode());
        Exception cause = new java.io.IOException("offline");
        assertSame(cause, new ConfigFailureException("fetch failed", cause).getCause());
    }
}
