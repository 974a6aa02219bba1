/* Stand-in for Parse's ParseUser: a user object (class "_User") of the in-memory store (see
 * ParseObject). The stand-in makes them only through ParseFacebookUtils.logIn, one per Facebook
 * user, with fields "username" and "facebookId". */
package com.parse;

import java.util.Map;

public class ParseUser extends ParseObject {
	ParseUser() {
		super("_User");
	}

	ParseUser(String objectId, Map<String, Object> fields) {
		super("_User", objectId, fields);
	}
}
