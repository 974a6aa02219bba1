/* Stand-in for the Facebook SDK's FacebookRequestError: the error of a Graph request answered by
 * the stand-in graph (see Request), e.g. a request made without an open session. */
package com.facebook;

public final class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
