/* Stand-in for Parse's SaveCallback: told when a saveInBackground has finished (e is null on success). */
package com.parse;

public abstract class SaveCallback {
	public abstract void done(ParseException e);
}
