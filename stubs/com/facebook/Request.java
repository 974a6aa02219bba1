/* Stand-in for the Facebook SDK's Request: a Graph API request answered by the stand-in's in-memory
 * graph (see Session), on the main thread after executeAsync() (see RequestAsyncTask). Answers:
 *   GET  me              the signed-in user's JSON (id, name, email, gender, birthday as known)
 *   GET  me/friends      {"data": [{id, name}, ...]} of the user's friends
 *   POST {id|me}/feed    adds a post (the parameters, plus "from" and "id") to that user's feed:
 *                        {"id": "<user id>_<n>"}  (what newStatusUpdateRequest sends)
 *   POST me/apprequests  (what the requests dialog sends) records a request, parameter "to" =
 *                        comma-separated friend ids, in each one's "apprequests": {"request": n, "to": [...]}
 * Without an open session, for an unknown user or any other request, the Response has an error. */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		return new Request(session, "me/feed", parameters, HttpMethod.POST, callback);
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphUser user = response.getError() == null
						? GraphObject.Factory.create(response.getGraphObject().getInnerJSONObject(), GraphUser.class)
						: null;
				if (callback != null) {
					callback.onCompleted(user, response);
				}
			}
		}).executeAsync();
	}

	public static RequestAsyncTask executeMyFriendsRequestAsync(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getError() == null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						users.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
					}
				}
				if (callback != null) {
					callback.onCompleted(users, response);
				}
			}
		}).executeAsync();
	}

	public Bundle getParameters() {
		return parameters;
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	Callback getCallback() {
		return callback;
	}

	/** The graph's answer to this request, sent with the given parameters. */
	Response answer(Bundle sentParameters) {
		if (session == null || !session.isOpened()) {
			return error("No open session");
		}
		String me = session.getUserId();
		String[] path = graphPath.split("/");
		String userId = "me".equals(path[0]) ? me : path[0];
		JSONObject user = Session.user(userId);
		if (user == null) {
			return error("No such user: " + path[0]);
		}
		try {
			if (httpMethod == HttpMethod.GET && path.length == 1) {
				return result(user);
			}
			if (httpMethod == HttpMethod.GET && path.length == 2 && "friends".equals(path[1])) {
				JSONArray data = new JSONArray();
				for (String friendId : Session.friendIds(userId)) {
					JSONObject friend = Session.user(friendId);
					data.put(new JSONObject().put("id", friendId).put("name", friend.getString("name")));
				}
				return result(new JSONObject().put("data", data));
			}
			if (httpMethod == HttpMethod.POST && path.length == 2 && "feed".equals(path[1])) {
				String postId = userId + "_" + Session.newObjectId();
				JSONObject post = fromParameters(sentParameters);
				post.put("id", postId);
				post.put("from", from(me));
				Session.addToEdge(userId, "feed", post);
				return result(new JSONObject().put("id", postId));
			}
			if (httpMethod == HttpMethod.POST && path.length == 2 && "apprequests".equals(path[1])
					&& userId.equals(me)) {
				String to = sentParameters.getString("to");
				String requestId = Session.newObjectId();
				JSONArray recipients = new JSONArray();
				JSONObject request = fromParameters(sentParameters);
				request.put("id", requestId);
				request.put("from", from(me));
				for (String recipient : to.split(",")) {
					recipients.put(recipient);
				}
				for (int i = 0; i < recipients.length(); i++) {
					Session.addToEdge(recipients.getString(i), "apprequests", request);
				}
				return result(new JSONObject().put("request", requestId).put("to", recipients));
			}
		} catch (JSONException e) {
			return error(e.getMessage());
		}
		return error("Unsupported " + httpMethod.name().toLowerCase() + " request: " + graphPath);
	}

	private static JSONObject from(String userId) throws JSONException {
		return new JSONObject().put("id", userId).put("name", Session.user(userId).getString("name"));
	}

	private static JSONObject fromParameters(Bundle sentParameters) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : sentParameters.keySet()) {
			json.put(key, sentParameters.getString(key));
		}
		return json;
	}

	private static Response result(JSONObject json) {
		return new Response(GraphObject.Factory.create(json, GraphObject.class), null);
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
