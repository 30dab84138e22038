/* Stand-in for org.jsonx (a JSON library served nowhere): the exception its parsers and getters throw. */
package org.jsonx;

public class JSONException extends RuntimeException {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
