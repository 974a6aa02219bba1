/* Stand-in for the Facebook SDK's FacebookOperationCanceledException: a dialog closed without
 * doing anything; the stand-in WebDialog answers it when the user has no friends to invite. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
