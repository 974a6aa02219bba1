/*
 * Adds an AdMob banner to the given container and starts loading an ad, returning the view so the
 * caller can keep or remove it. Tap for Tap setup is a separate static call that just passes the
 * activity and app id through.
 */
package com.norvovik.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tapfortap.TapForTap;

public class AdsUtils {

	public static AdView showAds(String admobMediationId, Activity activity, ViewGroup adsContainer, String... testDevices) {
		RelativeLayout.LayoutParams lp = null;
		try {
			// A failed cast leaves lp null, so a container that is not a RelativeLayout gets the
			// banner with its own default layout params instead of bottom-centre placement.
			RelativeLayout layout = (RelativeLayout) adsContainer;
			lp=  new RelativeLayout.LayoutParams(
				    RelativeLayout.LayoutParams.WRAP_CONTENT, 
				    RelativeLayout.LayoutParams.WRAP_CONTENT); 

			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} catch (ClassCastException e) {
			// if container is different than RelativeLayout, ignore
		}
		AdView adView = new AdView(activity, AdSize.BANNER, admobMediationId);
		if (lp != null) {
			adsContainer.addView(adView, lp);			
		} else {
			adsContainer.addView(adView);
		}
		AdRequest request = new AdRequest();
		// The emulator is a test device on every request. Passed ids are added after it, and a
		// null varargs array is skipped.
		request.addTestDevice(AdRequest.TEST_EMULATOR);
		if (testDevices != null) {
			for (String testDevice : testDevices) {
				request.addTestDevice(testDevice);				
			}
		}
		adView.loadAd(request);
		
		return adView;
	}

	public static void initTapForTap(Activity activity, String tapForTapId) {
		TapForTap.initialize(activity, tapForTapId);
	}
}
