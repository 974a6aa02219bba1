/* Stand-in for the Facebook SDK's FacebookException: the SDK's unchecked error; the stand-in
 * WebDialog hands it to its listener when the dialog's Graph requests fail. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
