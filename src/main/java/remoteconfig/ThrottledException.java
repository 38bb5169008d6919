/*
 * ConfigException for throttled fetches; both constructors ignore their long argument, so no value
 * is kept.
 */
package remoteconfig;

public class ThrottledException extends ConfigException {
	public ThrottledException(long unused) {
		super("Fetch was throttled.");
	}
	
	public ThrottledException(String message, long unused) {
		super(message);
	}
}
