/* Stand-in for Parse's LogInCallback: told when a login (here ParseFacebookUtils.logIn) has finished:
 * the user and null, or null and the error. */
package com.parse;

public abstract class LogInCallback {
	public abstract void done(ParseUser user, ParseException e);
}
