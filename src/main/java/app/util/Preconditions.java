/*
 * Static helpers for argument, state and null checks that throw standard exceptions, a runtime
 * permission check that also consults the permission's app op, array membership tests, a cursor
 * column lookup with a quoted-name fallback, and builders that append arrays and maps to a
 * StringBuilder.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;

import java.util.HashMap;
import java.util.Objects;

public class Preconditions {
	
	/**
	 * Returns PERMISSION_GRANTED, PERMISSION_DENIED, or PERMISSION_DENIED_APP_OP (-2) when the
	 * permission is held but its app op is not allowed. Before M no op is looked up, so a held
	 * permission counts as granted.
	 */
	public static int checkAppPermission(Context context, String permission) {
		int pid = Process.myPid();
		int uid = Process.myUid();
		String packageName = context.getPackageName();
		// A denied permission is final; the app op is only consulted when the permission itself is
		// held.
		if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
			return PackageManager.PERMISSION_DENIED;
		}
		String op = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 
				AppOpsManager.permissionToOp(permission) : null;
		if (op == null) {
			return PackageManager.PERMISSION_GRANTED;
		}
		// Without a context package name, the first package sharing this uid is used; a uid with
		// no packages is treated as denied.
		if (packageName == null) {
			String[] rawPackageNames = context.getPackageManager().getPackagesForUid(uid);
			if (rawPackageNames == null || rawPackageNames.length <= 0) {
				return PackageManager.PERMISSION_DENIED;
			}
			packageName = rawPackageNames[0];
		}
		int mode;
		// uid is always this process's, so the branch turns on the package name: a name taken from
		// the context is checked through checkOrNoteProxyOp, and one taken from the uid lookup is
		// noted as a proxy op.
		if ((Process.myUid() == uid) && Objects.equals(context.getPackageName(), packageName)) {
			mode = AppOpsManagerCompat.checkOrNoteProxyOp(context, uid, op, packageName);
		} else {
			mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
		}
		
		return mode == AppOpsManager.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED : PermissionChecker.PERMISSION_DENIED_APP_OP;
	}
	
	/**
	 * The message is String.valueOf(errorMessage), so a null errorMessage gives the message "null".
	 */
	public static void checkArgument(boolean expression, Object errorMessage)
	{
		if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
	}
	
	public static int checkNotNegative(int value) {
		if (value < 0)
			throw new IllegalArgumentException();
		return value;
	}
	
	public static int checkNotNegativeWithMessage(int value, String message) {
		if (value < 0)
			throw new IllegalArgumentException(message);
		return value;
	}
	
	public static <T> T checkNotNull(T reference, Object errorMessage) {
		if (reference == null)
			throw new NullPointerException(String.valueOf(errorMessage));
		return reference;
	}
	
	public static void checkState(boolean expression, String message) {
		if (!expression)
			throw new IllegalStateException(message);
	}
	
	public static boolean containsInt(int[] array, int value) {
		for (int v : array) {
			if (v == value) return true;
		}
		return false;
	}
	
	/**
	 * A null array counts as empty. Elements are compared with Objects.equal, so a null value
	 * matches a null element.
	 */
	public static <T> boolean containsObject(T[] array, T value) {
		int length = (array == null) ? 0 : array.length;
		for (int i = 0; i < length; i++) {
			if (!com.google.android.gms.common.internal.Objects.equal(array[i], value)) {
				continue;
			} else {
				// Any index is non-negative, so this returns true at the first match.
				return i >= 0;
			}
		}
		return false;
	}
	
	public static int getColumnIndexCompat(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		if (columnIndex >= 0) {
			return columnIndex;
		}
		// Retries with the name wrapped in backticks, so id becomes `id`; getColumnIndexOrThrow
		// throws IllegalArgumentException if that name is absent too.
		return cursor.getColumnIndexOrThrow("`" + columnName + "`");
	}
	
	public static <T> void appendArray(StringBuilder sbr, T[] array) {
		int length = array.length;
		for (int i = 0; i < length; i++) {
			// A comma goes before every element but the first, so a, b, c gives a,b,c, and an
			// empty array appends nothing.
			if (i != 0) sbr.append(",");
			sbr.append(array[i]);
		}
	}
	
	public static void appendMap(StringBuilder sbr, HashMap<String, String> map) {
		sbr.append("{");
		boolean first = true;
		// Entries come in HashMap iteration order, which is unspecified; a map with k mapped to v
		// and n mapped to null gives {"k":"v","n":null} or the reverse.
		for (String key : map.keySet()) {
			if (!first) sbr.append(",");
			String value = map.get(key);
			sbr.append("\"");
			sbr.append(key);
			sbr.append("\":");
			if (value == null) {
				sbr.append("null");
			} else {
				sbr.append("\"");
				sbr.append(value);
				sbr.append("\"");
			}
			first = false;
		}
		sbr.append("}");
	}
	
}
