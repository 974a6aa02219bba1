/*
 * Stand-in for the in-app billing helper of Google Play, whose billing service can't be had here.
 * It answers as for an unpaid user on a device where nothing can be bought: setup succeeds, the
 * inventory holds no purchase, and a purchase flow ends with response 3 (billing unavailable) and
 * no purchase. Answers reach the listeners later, on the main thread.
 */
package com.veltatia.workout.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable for " + sku), null);
			}
		});
	}

	/** No purchase screen is ever started here, so no activity result is a purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Answers still pending are dropped. */
	public void dispose() {
		mDisposed = true;
	}

	private void answer(final Runnable answer) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					if (mDebugLog) {
						Log.d("IabHelper", "answering");
					}
					answer.run();
				}
			}
		});
	}
}
