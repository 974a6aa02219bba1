// Stand-in for IabResult of Google Play in-app billing (the IabHelper sample code the app was
// built with): the outcome of one billing operation, a billing response code and a message.
package com.veltatia.workout.iab;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	/** Response 0 (BILLING_RESPONSE_RESULT_OK) is the only success. */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
