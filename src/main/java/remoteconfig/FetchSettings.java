/*
 * Immutable fetch settings built through its Builder; the timeout is fixed and only the minimum
 * interval between fetches can be set.
 */
package remoteconfig;

public class FetchSettings {
	private final long fetchTimeout;
	private final long minimumFetchInterval;
	
	FetchSettings(Builder builder) {
		// Set to 60 whatever the builder holds; the builder has no timeout setter.
		this.fetchTimeout = 60;
		this.minimumFetchInterval = builder.minimumFetchInterval;
	}
	
	public long getFetchTimeout() {
		return this.fetchTimeout;
	}
	
	public long getMinimumFetchInterval() {
		return this.minimumFetchInterval;
	}
	
	public static class Builder {
		private long minimumFetchInterval =
				com.google.firebase.remoteconfig.internal.h_2.j;
		
		public FetchSettings build() {
			return new FetchSettings(this);
		}
		
		public Builder setMinimumFetchInterval(long v) {
			// Zero is accepted. A value such as -5 throws IllegalArgumentException and leaves the
			// builder's current value unchanged.
			if (v < 0) {
				throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative " +
						"number. " + v + " is an invalid argument");
			}
			this.minimumFetchInterval = v;
			return this;
		}
	}
}
