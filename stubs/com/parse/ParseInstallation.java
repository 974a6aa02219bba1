/* Stand-in for Parse's ParseInstallation: this device's installation, one object of class
 * "_Installation" in the in-memory store (see ParseObject). Parse.initialize() makes a new one
 * (fields "installationId", "deviceType") and stores it; PushService edits its "channels" list.
 * getQuery() queries all stored installations, e.g. ones a test saved for other devices with
 * new ParseObject("_Installation") and put("FBID", ...). */
package com.parse;

import java.util.UUID;

public class ParseInstallation extends ParseObject {
	private static ParseInstallation current;

	private ParseInstallation() {
		super("_Installation");
	}

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public static ParseQuery getQuery() {
		return new ParseQuery("_Installation");
	}

	static void startNewInstallation() {
		current = new ParseInstallation();
		current.put("installationId", UUID.randomUUID().toString());
		current.put("deviceType", "android");
		try {
			current.save();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}
}
