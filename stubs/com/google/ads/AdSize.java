// Stand-in for com.google.ads.AdSize of the old AdMob SDK (Google's ad network can't be reached
// here): the size of a banner, in dp.
package com.google.ads;

public class AdSize {
	/** The standard 320x50 dp banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
