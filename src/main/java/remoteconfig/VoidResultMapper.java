/*
 * Singleton success continuation that checks the result type and then replaces the result with
 * null.
 */
package remoteconfig;

import com.google.android.gms.tasks.Tasks;

public final class VoidResultMapper implements com.google.android.gms.tasks.SuccessContinuation {
	public static final VoidResultMapper INSTANCE = new VoidResultMapper();
	
	private VoidResultMapper() {
	}
	
	public final com.google.android.gms.tasks.Task then(Object o) {
		// A result that is not an h_2.a_2 fails with ClassCastException; otherwise the value is
		// dropped and a task completed with null is returned.
		final com.google.firebase.remoteconfig.internal.h_2.a_2 result = (com.google.firebase.remoteconfig.internal
				.h_2.a_2) o;
		return Tasks.forResult(null);
	}
}
