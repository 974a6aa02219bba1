/* Stand-in for Parse's Parse (SDK entry point). Parse's server is gone, so the stand-in backend is an
 * in-memory object store in this process (see ParseObject). initialize() starts that backend empty:
 * no stored objects, no sent pushes, and a new current installation (a fresh "install" of the app).
 * Under Robolectric every test builds a new Application, so every test starts with an empty backend. */
package com.parse;

import android.content.Context;

public class Parse {
	public static void initialize(Context context, String applicationId, String clientKey) {
		ParseObject.clearStore();
		ParsePush.clearSent();
		ParseInstallation.startNewInstallation();
	}

	private Parse() {
	}
}
