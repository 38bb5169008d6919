/*
 * ConfigException that also carries an integer status code, set once by either constructor and
 * read through getStatusCode.
 */
package remoteconfig;

public class HttpStatusException extends ConfigException {
	private final int statusCode;
	
	public HttpStatusException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}
	
	public HttpStatusException(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
