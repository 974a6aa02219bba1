/* Stand-in for Parse's ParseException: the checked error of the Parse backend, a code and a message.
 * The stand-in raises it with code 101 (object not found) from ParseQuery.getFirst() and with code -1
 * (other cause) from a failed Facebook login. */
package com.parse;

public class ParseException extends Exception {
	public static final int OBJECT_NOT_FOUND = 101;

	private final int code;

	public ParseException(int code, String message) {
		super(code + ": " + message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
