package remoteconfig;

public final class FetchThenCallback implements tasks.SuccessHandler, tasks.CompletionHandler {
	/**
	 * The int is never stored or read. Both handler methods only forward to a_2 statics.
	 */
	public FetchThenCallback(com.google.firebase.remoteconfig.a_2 remoteConfig, int unused) {
		this.remoteConfig = remoteConfig;
	}
	
	public final tasks.AsyncOperation onSuccess(Object o) {
		return com.google.firebase.remoteconfig.a_2.b(this.remoteConfig, (Void) o);
	}
	
	public final Object then(tasks.AsyncOperation task) {
		return com.google.firebase.remoteconfig.a_2.d(this.remoteConfig, task);
	}
	
	public final com.google.firebase.remoteconfig.a_2 remoteConfig;
}
