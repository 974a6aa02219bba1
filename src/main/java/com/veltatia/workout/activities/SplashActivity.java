/*
 * Startup screen that installs a global uncaught-exception handler, then either opens
 * ErrorActivity when an error report exists or sets up in-app billing. Setup failure, inventory
 * failure and inventory success each end in startApp; a successful query also records whether the
 * premium purchase exists, refreshes HomeActivity if it is live and moves the push subscription
 * between the "Free" and "Upgraded" channels. startApp uses the static mContext to open the phone
 * or tablet main menu, plus a dialog for any push payload, then clears mContext so the launch
 * happens once; onResume finishes the splash when mContext is already null.
 */
package com.veltatia.workout.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.TopExceptionHandler;
import com.veltatia.workout.iab.IabHelper;
import com.veltatia.workout.iab.IabResult;
import com.veltatia.workout.iab.Inventory;
import com.veltatia.workout.iab.Purchase;
import com.parse.PushService;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	/**
	 * Set in onCreate on the billing path and cleared by startApp; null means the app has already
	 * been launched.
	 */
	private static SplashActivity mContext;
	private String requestId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first so failures during billing setup also reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		if(ErrorActivity.errorReport(this)) {
			
			startActivity(new Intent(this, ErrorActivity.class));
			finish();
			
		} else {
		
			setContentView(R.layout.splash);
			mContext = this;
									
			GlobalConfig.iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
	        
	        // enable debug logging (for a production application, you should set this to false).
	        GlobalConfig.iabHelper.enableDebugLogging(false);
	        
	        GlobalConfig.log("Starting setup.");
	        GlobalConfig.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        	
				public void onIabSetupFinished(IabResult result) {
					GlobalConfig.log("Setup finished.");
				
					// On setup failure the device is subscribed as a free user and the app still
					// starts.
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						GlobalConfig.log("Problem setting up in-app billing: " + result);
						Toast.makeText(SplashActivity.this, getResources().getString(R.string.other_billing_null_splash), Toast.LENGTH_LONG).show();
						Toast.makeText(SplashActivity.this, getResources().getString(R.string.other_billing_null_splash), Toast.LENGTH_LONG).show();
						PushService.unsubscribe(SplashActivity.this, "Upgraded");
						PushService.subscribe(SplashActivity.this, "Free", SplashActivity.class);
						startApp();
						return;
					}
				
					// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
					GlobalConfig.log("Setup successful. Querying inventory.");
					GlobalConfig.iabHelper.queryInventoryAsync(mGotInventoryListener);
				}
	        });
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Pass on the activity result to the helper for handling
		if (GlobalConfig.iabHelper == null || GlobalConfig.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			GlobalConfig.log("Handled by IAB");
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		   GlobalConfig.log("Query inventory finished.");
		   
		   if (result.isFailure()) {
		      GlobalConfig.log("Failed to query inventory: " + result);
		      startApp();
		      return;
		   } else {
		      
			   GlobalConfig.log("Query inventory was successful.");		   
		      
		      // Do we have the premium upgrade?
		      Purchase premiumPurchase = inventory.getPurchase("steel_abs_a6w_pro");
		      // The user counts as paid only if the inventory holds a purchase for this product
		      // id.
		      GlobalConfig.billingObserver.setPaid(premiumPurchase != null);		      
		      GlobalConfig.log("User is " + (GlobalConfig.billingObserver.getPaid() ? "PREMIUM" : "NOT PREMIUM"));
		     
		      //is the home activity active?
		      if(HomeActivity.Instance != null) {
		    	  //yes, toggle the upgrade button
		    	  HomeActivity.Instance.toggleUpgradeButton();
		      } else {
		    	  GlobalConfig.log("HOME ACTIVITY INACTIVE!!");
		      }
		  		      
		      // Unsubscribing from one channel before subscribing to the other keeps the push
		      // channel in step with the paid flag.
		      if(GlobalConfig.billingObserver.getPaid()) {
		    	  PushService.unsubscribe(SplashActivity.this, "Free");
		    	  PushService.subscribe(SplashActivity.this, "Upgraded", SplashActivity.class);
			  } else {
				  PushService.unsubscribe(SplashActivity.this, "Upgraded");
				  PushService.subscribe(SplashActivity.this, "Free", SplashActivity.class);
			  }
		      
		      GlobalConfig.log("Initial inventory query finished; enabling main UI.");
		      startApp();
		  }
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if(mContext == null) {
			finish();
		}		
	}
	
	public static void startApp() {
		// Does nothing once mContext is null, so a second call after launch has no effect.
		if(mContext != null) {
			Class<?> classToLoad = getActivityForScreenSize(mContext);
			Intent intent = new Intent(mContext, classToLoad);
			mContext.startActivity(intent);
			
			// A push-opened launch carries its JSON here; its "data" string becomes the dialog
			// text with a single close button whose callbacks do nothing.
			String pushNotification = mContext.getIntent().getStringExtra("com.parse.Data");
			if(pushNotification != null) {
				try {
					JSONObject message = new JSONObject(pushNotification);
					DialogActivity.callback = new DialogActivity.IDialogCallback() {
						public void onPositive() {}				
						public void onNeutral() {}
						public void onNegative() {}
					};
					
					Intent intent2 = new Intent(mContext, DialogActivity.class);
					intent2.putExtra("Text", message.getString("data"));
					intent2.putExtra("B1", mContext.getResources().getString(R.string.other_close));
		    		mContext.startActivity(intent2);
		    		
		    		// The splash is finished here only on the push path; otherwise onResume
		    		// finishes it on return because mContext is then null.
		    		mContext.finish();
				} catch (JSONException e) {
					// On malformed JSON the dialog is skipped and the main menu started above
					// stays open.
					e.printStackTrace();
				}
			}
			
			mContext = null;
		}
	}
	
	private static Class<?> getActivityForScreenSize(Activity activity) {
		
		// API 13 and above use smallestScreenWidthDp, so a device whose smallest width is 600dp
		// counts as a tablet; older versions fall back to the xlarge screen-layout bucket.
		boolean isHoneycomb = Build.VERSION.SDK_INT > 12;
		boolean isTablet = false;
        if(isHoneycomb) {
            isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        } else {
            isTablet = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        }
        
		Class<?> classToLoad = isTablet ? com.veltatia.workout.tablet.activities.MainMenuActivity.class : MainMenuActivity.class;
        
        return classToLoad;
	}
	
}
