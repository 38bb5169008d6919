package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.os.Process;

import app.util.Preconditions;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission check with its app op, cursor columns with the back-quoted fallback, and a map as JSON text. */
@RunWith(RobolectricTestRunner.class)
public class PreconditionsExample {
    @Test
    public void checksAndHelpers() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PackageManager.PERMISSION_DENIED, Preconditions.checkAppPermission(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, Preconditions.checkAppPermission(app, Manifest.permission.CAMERA));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, Preconditions.checkAppPermission(app, Manifest.permission.CAMERA));

        MatrixCursor cursor = new MatrixCursor(new String[]{"`id`", "name"});
        assertEquals(1, Preconditions.getColumnIndexCompat(cursor, "name"));
        assertEquals(0, Preconditions.getColumnIndexCompat(cursor, "id"));

        HashMap<String, String> map = new HashMap<>();
        map.put("a", null);
        StringBuilder json = new StringBuilder();
        Preconditions.appendMap(json, map);
        assertEquals("{\"a\":null}", json.toString());
        assertTrue(Preconditions.containsObject(new String[]{"x", null}, null));
    }
}
