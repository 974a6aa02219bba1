package com.veltatia.workout;

import android.os.AsyncTask;

/**
 * Runs a callback's work off the main thread, then its completion on the main thread.
 */
public class AsyncTaskLoader extends AsyncTask<IAsyncCallback, Void, IAsyncCallback> {

	@Override
	protected IAsyncCallback doInBackground(IAsyncCallback... callbacks) {
		callbacks[0].workToDo();
		return callbacks[0];
	}

	@Override
	protected void onPostExecute(IAsyncCallback callback) {
		callback.onComplete();
	}
}
