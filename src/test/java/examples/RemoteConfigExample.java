package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.a_2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import remoteconfig.ConfigFailureException;
import remoteconfig.FetchSettings;
import remoteconfig.HttpStatusException;

/** Remote config settings and fetch-and-activate through the project's callbacks, the interval bound and the config
 * exceptions. */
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
    public void settingsFetchAndActivateAndTheConfigExceptions() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        a_2 config = new a_2(dir);
        done(config.setConfigSettingsAsync(new FetchSettings.Builder().setMinimumFetchInterval(3600).build()));
        assertEquals(true, done(config.fetchAndActivate()).getResult());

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
