/* Stand-in for the Facebook SDK's WebDialog (only the requests dialog is used). No web page is shown:
 * show() does what a user inviting every friend would do, through the stand-in graph (see Request):
 * it reads the signed-in user's friends and sends them the request. The listener then gets, posted
 * on the main thread, a Bundle with "request" (the new request's id) and "to[0]", "to[1]", ...; with
 * no friends, a FacebookOperationCanceledException (nobody to pick, the dialog can only be
 * cancelled); when a request fails (e.g. no open session), a FacebookException with its message. */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.util.List;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback() {
			public void onCompleted(List<GraphUser> friends, Response response) {
				if (response.getError() != null) {
					complete(null, new FacebookException(response.getError().getErrorMessage()));
					return;
				}
				if (friends.isEmpty()) {
					complete(null, new FacebookOperationCanceledException("No friends to send the request to"));
					return;
				}
				StringBuilder to = new StringBuilder();
				for (GraphUser friend : friends) {
					to.append(to.length() > 0 ? "," : "").append(friend.getId());
				}
				Bundle sent = new Bundle(parameters);
				sent.putString("to", to.toString());
				new Request(session, "me/apprequests", sent, HttpMethod.POST, new Request.Callback() {
					public void onCompleted(Response response) {
						if (response.getError() != null) {
							complete(null, new FacebookException(response.getError().getErrorMessage()));
							return;
						}
						Bundle values = new Bundle();
						values.putString("request", response.getGraphObject().getInnerJSONObject().optString("request"));
						JSONArray recipients = response.getGraphObject().getInnerJSONObject().optJSONArray("to");
						for (int i = 0; i < recipients.length(); i++) {
							values.putString("to[" + i + "]", recipients.optString(i));
						}
						complete(values, null);
					}
				}).executeAsync();
			}
		});
	}

	private void complete(Bundle values, FacebookException error) {
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}
}
