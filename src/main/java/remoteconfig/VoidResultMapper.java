package remoteconfig;

import tasks.AsyncOperations;

public final class VoidResultMapper implements tasks.SuccessHandler {
	public static final VoidResultMapper INSTANCE = new VoidResultMapper();
	
	private VoidResultMapper() {
	}
	
	/**
	 * The result is only cast and never used. The returned operation always completes with null.
	 */
	public final tasks.AsyncOperation onSuccess(Object o) {
		final com.google.firebase.remoteconfig.internal.h_2.a_2 result = (com.google.firebase.remoteconfig.internal
				.h_2.a_2) o;
		return AsyncOperations.completed(null);
	}
}
