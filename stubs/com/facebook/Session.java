/* Stand-in for the Facebook SDK's Session, and home of the stand-in's in-memory Facebook graph.
 *
 * The graph: users (id, name, email, gender, birthday), mutual friendships, and per-user lists of
 * posted objects ("feed" posts, received "apprequests"). Tests and runs fill it the way Facebook
 * test users are made, one user per call:
 *
 *   public static GraphUser addTestUser(String id, String name, String email, String gender,
 *                                       String birthday, String... friendIds)
 *
 * email, gender and birthday may be null (then the user's JSON lacks them); birthday is written as
 * Facebook gives it, "MM/dd/yyyy". Each of friendIds, users added before, becomes a mutual
 * friend. Adding an id again replaces that user's fields and keeps its place. Users stay in the order
 * added: ParseFacebookUtils.logIn signs in the FIRST one. Test access:
 *
 *   public static List<JSONObject> getTestUserEdge(String userId, String edge)  // "feed" or "apprequests"
 *   public static void clearTestUsers()   // empties the whole graph (it is static: not reset by itself)
 *
 * A session is OPENING while its login is under way (neither opened nor closed), then OPENED for
 * one user, or CLOSED when the login fails. Its permissions are those asked at login; publish
 * permissions asked later are granted on the main thread afterwards (test users grant everything). */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {
	private static final LinkedHashMap<String, JSONObject> USERS = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, Set<String>> FRIENDS = new HashMap<String, Set<String>>();
	private static final Map<String, List<JSONObject>> EDGES = new HashMap<String, List<JSONObject>>();
	private static long lastObjectId;

	private enum State { OPENING, OPENED, CLOSED }

	private State state = State.OPENING;
	private String userId;
	private final List<String> permissions = new ArrayList<String>();

	// ---- the graph: test users ----

	public static GraphUser addTestUser(String id, String name, String email, String gender,
			String birthday, String... friendIds) {
		JSONObject user = new JSONObject();
		try {
			user.put("id", id);
			user.put("name", name);
			user.put("email", email); // a null value leaves the key out
			user.put("gender", gender);
			user.put("birthday", birthday);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		USERS.put(id, user);
		for (String friendId : friendIds) {
			friends(id).add(friendId);
			friends(friendId).add(id);
		}
		return GraphObject.Factory.create(copy(user), GraphUser.class);
	}

	public static List<JSONObject> getTestUserEdge(String userId, String edge) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		List<JSONObject> objects = EDGES.get(userId + "/" + edge);
		if (objects != null) {
			for (JSONObject object : objects) {
				result.add(copy(object));
			}
		}
		return result;
	}

	public static void clearTestUsers() {
		USERS.clear();
		FRIENDS.clear();
		EDGES.clear();
	}

	// ---- graph access for Request ----

	/** A copy of a user's JSON, or null for no such user. */
	static JSONObject user(String id) {
		JSONObject user = USERS.get(id);
		return user != null ? copy(user) : null;
	}

	static List<String> friendIds(String id) {
		return new ArrayList<String>(friends(id));
	}

	static String newObjectId() {
		return String.valueOf(++lastObjectId);
	}

	static void addToEdge(String userId, String edge, JSONObject object) {
		String key = userId + "/" + edge;
		List<JSONObject> objects = EDGES.get(key);
		if (objects == null) {
			objects = new ArrayList<JSONObject>();
			EDGES.put(key, objects);
		}
		objects.add(copy(object));
	}

	private static Set<String> friends(String id) {
		Set<String> set = FRIENDS.get(id);
		if (set == null) {
			set = new LinkedHashSet<String>();
			FRIENDS.put(id, set);
		}
		return set;
	}

	private static JSONObject copy(JSONObject json) {
		try {
			return new JSONObject(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- login, used by com.parse.ParseFacebookUtils (the app never makes sessions itself) ----

	/** A session whose login has started: neither opened nor closed yet. */
	public static Session startTestUserLogin(Collection<String> permissions) {
		Session session = new Session();
		if (permissions != null) {
			session.permissions.addAll(permissions);
		}
		return session;
	}

	/** Ends the login: opens the session for the first test user and returns that user, or, with
	 *  no test user, closes the session and returns null. */
	public GraphUser finishTestUserLogin() {
		if (USERS.isEmpty()) {
			state = State.CLOSED;
			return null;
		}
		userId = USERS.keySet().iterator().next();
		state = State.OPENED;
		return GraphObject.Factory.create(user(userId), GraphUser.class);
	}

	/** The signed-in user's id (null unless opened). */
	String getUserId() {
		return state == State.OPENED ? userId : null;
	}

	private Session() {
	}

	// ---- the SDK's members the app calls ----

	public boolean isOpened() {
		return state == State.OPENED;
	}

	public boolean isClosed() {
		return state == State.CLOSED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (String permission : request.permissions) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
			}
		});
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest(android.support.v4.app.Fragment fragment, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}
}
