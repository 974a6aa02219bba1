/*
 * Initializes the Kiip SDK, Parse and Parse's Facebook integration once when the app process
 * starts, before any activity runs.
 */
package com.veltatia.workout;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;

import me.kiip.sdk.Kiip;

public class Application extends android.app.Application {
	
	@Override
    public void onCreate() {
        super.onCreate();
        Kiip kiip = Kiip.init(this,
				"YOUR_KIIP_APP_KEY",
				"YOUR_KIIP_APP_SECRET"
				);
        Kiip.setInstance(kiip);
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Parse must be initialized before ParseFacebookUtils, which builds on it.
        ParseFacebookUtils.initialize("YOUR_FACEBOOK_APP_ID");
    }
}
