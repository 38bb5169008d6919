/*
 * Base exception for this package's remote config errors, extending FirebaseException with message
 * and cause constructors.
 */
package remoteconfig;

import com.google.firebase.FirebaseException;

public class ConfigException extends FirebaseException {
	public ConfigException(String message) {
		super(message);
	}
	
	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
