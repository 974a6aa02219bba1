/* Stand-in for Parse's PushService. subscribe/unsubscribe edit the "channels" list of the current
 * installation and save it in the background; "" is the broadcast channel.
 * No pushes arrive (there is no push service); the activity classes are only kept. */
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushService {
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		List<String> channels = channels(installation);
		if (!channels.contains(channel)) {
			channels.add(channel);
		}
		installation.put("channels", channels);
		installation.saveInBackground();
	}

	public static void unsubscribe(Context context, String channel) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		List<String> channels = channels(installation);
		if (channels.remove(channel)) {
			installation.put("channels", channels);
			installation.saveInBackground();
		}
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		// No pushes arrive here, so there is nothing to open.
	}

	private static List<String> channels(ParseInstallation installation) {
		List<String> channels = installation.getList("channels");
		return channels != null ? new ArrayList<String>(channels) : new ArrayList<String>();
	}

	private PushService() {
	}
}
