/* Stand-in for Parse's ParsePush. No push service exists, so send() runs the push's installation
 * query (all installations when none is set) against the in-memory store and records the push in a
 * static list: tests read ParsePush.getSentPushes(), and each push's getMessage() and getRecipients()
 * (copies of the installations matched at send time). Nothing is delivered to devices.
 * Parse.initialize() empties the list. */
package com.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParsePush {
	private static final List<ParsePush> SENT = new ArrayList<ParsePush>();

	private ParseQuery query;
	private String message;
	private List<ParseObject> recipients;

	public void setQuery(ParseQuery query) {
		this.query = query;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void send() throws ParseException {
		ParsePush sent = new ParsePush();
		sent.message = message;
		sent.recipients = Collections.unmodifiableList(
				(query != null ? query : ParseInstallation.getQuery()).find());
		SENT.add(sent);
	}

	/** Test access: the pushes sent since Parse.initialize(), oldest first. */
	public static List<ParsePush> getSentPushes() {
		return Collections.unmodifiableList(new ArrayList<ParsePush>(SENT));
	}

	/** Test access: the message of a sent push. */
	public String getMessage() {
		return message;
	}

	/** Test access: the installations a sent push's query matched (null for a push not sent). */
	public List<ParseObject> getRecipients() {
		return recipients;
	}

	static void clearSent() {
		SENT.clear();
	}
}
