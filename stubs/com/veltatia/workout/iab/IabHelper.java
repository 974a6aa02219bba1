// Stand-in for IabHelper of Google Play in-app billing (the TrivialDrive sample helper), which
// talks to the Play Store's billing service; that service can't be had here. This stand-in
// answers as an unpaid user on a device where nothing can be bought:
//   - startSetup: setup succeeds (response 0);
//   - queryInventoryAsync: succeeds with an empty Inventory (getPurchase answers null);
//   - launchPurchaseFlow: ends with response 3 (billing unavailable) and a null Purchase;
//   - handleActivityResult: no purchase activity is ever started, so it handles nothing (false).
// Results reach the listeners later on the main thread, as the real service's do. Like the real
// helper, it throws IllegalStateException when used before setup has finished, after dispose(),
// or while another asynchronous operation is still running; callbacks still pending at dispose()
// are dropped. Nothing in it can report the app as paid.
package com.veltatia.workout.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
	private static final String TAG = "IabHelper";

	// Billing response codes of the Play billing API.
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupStarted = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	private String mAsyncOperation = null;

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
		logDebug("IAB helper created.");
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupStarted) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mSetupStarted = true;
		logDebug("Starting in-app billing setup.");
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mDisposed) {
					return;
				}
				mSetupDone = true;
				logDebug("Setup successful.");
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mDisposed) {
					return;
				}
				flagEndAsync();
				logDebug("Inventory query finished: no purchases.");
				if (listener != null) {
					listener.onQueryInventoryFinished(
							new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Purchase flow for " + sku + ": billing unavailable.");
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mDisposed) {
					return;
				}
				flagEndAsync();
				if (listener != null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Unable to buy item " + sku + ": billing unavailable"), null);
				}
			}
		});
	}

	/**
	 * Returns whether the result belonged to a purchase flow of this helper. The stand-in never
	 * starts a purchase activity, so no result is ever its own: always false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("handleActivityResult(" + requestCode + ", " + resultCode + "): not a purchase result.");
		return false;
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
		mAsyncOperation = null;
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) {
		if (mAsyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
	}

	private void flagEndAsync() {
		mAsyncOperation = null;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
