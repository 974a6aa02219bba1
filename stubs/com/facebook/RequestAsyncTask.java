/* Stand-in for the Facebook SDK's RequestAsyncTask. Not an AsyncTask here: execute() posts the
 * request to the main thread (new Handler(Looper.getMainLooper()).post); there the stand-in graph
 * answers it and the request's callback is called. The parameters are taken at execute(). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public RequestAsyncTask execute() {
		final Bundle parameters = new Bundle(request.getParameters());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Response response = request.answer(parameters);
				if (request.getCallback() != null) {
					request.getCallback().onCompleted(response);
				}
			}
		});
		return this;
	}
}
