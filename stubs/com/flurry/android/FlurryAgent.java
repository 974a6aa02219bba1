// Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics SDK (the versions served
// today no longer have these calls, and Flurry's service can't be reached): every call writes
// one log line (tag "FlurryAgent") instead of reporting to Flurry.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession: " + context.getClass().getName() + ", API key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession: " + context.getClass().getName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent: " + eventId);
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.i(TAG, "logEvent: " + eventId + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "endTimedEvent: " + eventId);
	}

	public static void onPageView() {
		Log.i(TAG, "onPageView");
	}

	public static void setAge(int age) {
		Log.i(TAG, "setAge: " + age);
	}

	public static void setGender(byte gender) {
		Log.i(TAG, "setGender: " + gender);
	}
}
