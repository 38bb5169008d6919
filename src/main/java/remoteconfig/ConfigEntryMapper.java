/*
 * Singleton task continuation that turns a success result into a completed task with a null
 * result.
 */
package remoteconfig;

import com.google.android.gms.tasks.Tasks;

public final class ConfigEntryMapper implements com.google.android.gms.tasks.SuccessContinuation {
	public static final ConfigEntryMapper INSTANCE = new ConfigEntryMapper();
	
	private ConfigEntryMapper() {
	}
	
	public final com.google.android.gms.tasks.Task then(Object o) {
		// The cast rejects a result of another type with a ClassCastException; the cast value is
		// never used.
		final com.google.firebase.remoteconfig.internal.e_2 entry = (com.google.firebase.remoteconfig.internal.e_2) o;
		return Tasks.forResult(null);
	}
}
