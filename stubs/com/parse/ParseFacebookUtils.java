/* Stand-in for Parse's ParseFacebookUtils: Facebook sign-in for Parse users, against the stand-in
 * Facebook graph (test users made with com.facebook.Session.addTestUser). getSession() is null until
 * logIn; logIn makes a session at once that is neither opened nor closed (login under way), then, on
 * the main thread later, signs in the FIRST test user: the session opens, the user's "_User" object
 * (field "facebookId") is found or saved, and the callback gets done(user, null). With no test user
 * the session closes and the callback gets done(null, ParseException -1). No login screen is shown,
 * so finishAuthentication has nothing to finish. initialize() signs out (getSession() null again). */
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ParseFacebookUtils {
	private static Session session;

	public static void initialize(String appId) {
		session = null;
	}

	public static Session getSession() {
		return session;
	}

	public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
		final Session login = Session.startTestUserLogin(permissions);
		session = login;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser facebookUser = login.finishTestUserLogin();
				ParseUser user = null;
				ParseException error = null;
				if (facebookUser == null) {
					error = new ParseException(-1, "Facebook login failed: there is no Facebook test user to sign in");
				} else {
					try {
						user = parseUserFor(facebookUser.getId());
					} catch (ParseException e) {
						error = e;
					}
				}
				if (callback != null) {
					callback.done(user, error);
				}
			}
		});
	}

	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
		// The stand-in's login finishes by itself (see logIn): nothing waits for an activity result.
	}

	private static ParseUser parseUserFor(String facebookId) throws ParseException {
		ParseQuery query = new ParseQuery("_User");
		query.whereEqualTo("facebookId", facebookId);
		List<ParseObject> found = query.find();
		if (!found.isEmpty()) {
			return (ParseUser) found.get(0);
		}
		ParseUser user = new ParseUser();
		user.put("username", UUID.randomUUID().toString().replace("-", "").substring(0, 25));
		user.put("facebookId", facebookId);
		user.save();
		return user;
	}

	private ParseFacebookUtils() {
	}
}
