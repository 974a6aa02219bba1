/* Stand-in for the old Facebook SDK's com.facebook.android.AsyncFacebookRunner. The app only keeps
 * a never-set field of this type and implements its RequestListener (never handed to anything), so
 * the stand-in is the bare type and the listener interface. */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
