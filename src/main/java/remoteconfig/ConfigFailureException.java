/*
 * Subtype of ConfigException that adds no state, only its own type for callers to catch.
 */
package remoteconfig;

public class ConfigFailureException extends ConfigException {
	public ConfigFailureException(String message) {
		super(message);
	}
	
	public ConfigFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
