/*
 * Task continuation bound to one a_2 instance that forwards to the static a_2.b on success, or to
 * a_2.d with the whole task.
 */
package remoteconfig;

public final class FetchThenCallback implements com.google.android.gms.tasks.SuccessContinuation, com.google.android.gms.tasks.Continuation {
	/**
	 * The int argument is neither stored nor read.
	 */
	public FetchThenCallback(com.google.firebase.remoteconfig.a_2 remoteConfig, int unused) {
		this.remoteConfig = remoteConfig;
	}
	
	/**
	 * The cast to Void means a non-null result of any other type throws ClassCastException.
	 */
	public final com.google.android.gms.tasks.Task then(Object o) {
		return com.google.firebase.remoteconfig.a_2.b(this.remoteConfig, (Void) o);
	}
	
	public final Object then(com.google.android.gms.tasks.Task task) {
		return com.google.firebase.remoteconfig.a_2.d(this.remoteConfig, task);
	}
	
	public final com.google.firebase.remoteconfig.a_2 remoteConfig;
}
