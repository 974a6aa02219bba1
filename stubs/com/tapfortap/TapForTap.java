// Stand-in for com.tapfortap.TapForTap, the Tap for Tap ad exchange SDK (its service can't be
// reached here): initialize keeps the API key and writes a log line (tag "TapForTap").
package com.tapfortap;

import android.app.Activity;
import android.util.Log;

public class TapForTap {
	private static final String TAG = "TapForTap";

	private static String sApiKey;

	private TapForTap() {
	}

	public static void initialize(Activity activity, String apiKey) {
		sApiKey = apiKey;
		Log.i(TAG, "initialize: " + activity.getClass().getName() + ", API key " + sApiKey);
	}
}
