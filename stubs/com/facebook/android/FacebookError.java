/* Stand-in for the old Facebook SDK's com.facebook.android.FacebookError: an error from the Graph
 * with its type. Only AsyncFacebookRunner.RequestListener names it; nothing in the app raises it. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private final String errorType;

	public FacebookError(String message, String errorType) {
		super(message);
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
