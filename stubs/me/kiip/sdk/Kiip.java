// Stand-in for me.kiip.sdk.Kiip of the Kiip rewards SDK (Kiip's reward service can't be reached
// here). Sessions start and end with no reward (onFinished with a null Poptart); saving a moment
// finishes with a Poptart naming the moment.
// Callbacks arrive later on the main thread, as the real service's answers do. Each call writes a
// log line (tag "Kiip").
package me.kiip.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Kiip {
	private static final String TAG = "Kiip";

	private static Kiip sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final String mAppKey;
	private boolean mSessionActive = false;

	public interface Callback {
		void onFinished(Kiip kiip, Poptart poptart);

		void onFailed(Kiip kiip, Exception exception);
	}

	private Kiip(String appKey) {
		mAppKey = appKey;
	}

	public static Kiip init(Context context, String appKey, String appSecret) {
		Log.i(TAG, "init: app key " + appKey);
		return new Kiip(appKey);
	}

	public static void setInstance(Kiip instance) {
		sInstance = instance;
	}

	public static Kiip getInstance() {
		return sInstance;
	}

	public void startSession(Callback callback) {
		mSessionActive = true;
		Log.i(TAG, "startSession (" + mAppKey + ")");
		finish(callback, null);
	}

	public void endSession(Callback callback) {
		mSessionActive = false;
		Log.i(TAG, "endSession (" + mAppKey + ")");
		finish(callback, null);
	}

	public void saveMoment(String momentId, Callback callback) {
		Log.i(TAG, "saveMoment: " + momentId + (mSessionActive ? "" : " (no session)"));
		finish(callback, new Poptart(momentId));
	}

	private void finish(final Callback callback, final Poptart poptart) {
		mMainHandler.post(new Runnable() {
			public void run() {
				callback.onFinished(Kiip.this, poptart);
			}
		});
	}
}
