// Stand-in for com.google.ads.AdView of the old AdMob SDK (Google's ad network can't be reached
// here): a plain banner placeholder, a grey box of the ad size with the word "Ad". loadAd keeps
// the request and writes a log line (tag "AdView"); no ad is fetched.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private static final String TAG = "AdView";

	private final String mAdUnitId;
	private AdRequest mRequest;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth(Math.round(adSize.widthDp * density));
		setHeight(Math.round(adSize.heightDp * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
		Log.i(TAG, "loadAd: ad unit " + mAdUnitId + ", test devices " + request.testDevices);
	}
}
