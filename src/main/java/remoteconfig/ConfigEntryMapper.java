package remoteconfig;

import tasks.AsyncOperations;

public final class ConfigEntryMapper implements tasks.SuccessHandler {
	public static final ConfigEntryMapper INSTANCE = new ConfigEntryMapper();
	
	private ConfigEntryMapper() {
	}
	
	/**
	 * Casts o and discards it. Always yields an operation already completed with null.
	 */
	public final tasks.AsyncOperation onSuccess(Object o) {
		final com.google.firebase.remoteconfig.internal.e_2 entry = (com.google.firebase.remoteconfig.internal.e_2) o;
		return AsyncOperations.completed(null);
	}
}
