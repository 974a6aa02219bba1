/* Stand-in for the Facebook SDK's GraphObject: a Graph API object seen through its JSON.
 * Factory.create wraps a JSONObject as a GraphObject or a GraphUser (the stand-in's only kinds). */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();

	final class Factory {
		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(new JsonGraphUser(json));
		}

		private static final class JsonGraphUser implements GraphUser {
			private final JSONObject json;

			JsonGraphUser(JSONObject json) {
				this.json = json;
			}

			public JSONObject getInnerJSONObject() {
				return json;
			}

			public String getId() {
				return json.optString("id", null);
			}
		}

		private Factory() {
		}
	}
}
