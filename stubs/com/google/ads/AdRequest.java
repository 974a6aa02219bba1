// Stand-in for com.google.ads.AdRequest of the old AdMob SDK (Google's ad network can't be
// reached here): what an AdView asks the network for; here only the test devices it names.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
	/** Marks the emulator as a test device. */
	public static final String TEST_EMULATOR = "emulator";

	final Set<String> testDevices = new LinkedHashSet<String>();

	public AdRequest() {
	}

	public AdRequest addTestDevice(String testDevice) {
		testDevices.add(testDevice);
		return this;
	}
}
