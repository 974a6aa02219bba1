/*
 * Builds the tablet main menu. At creation it loads exercise, trainer and day data from localized
 * asset files into GlobalConfig, loads saved user data, subscribes to push channels and wires the
 * menu buttons to other screens. At most one startup prompt opens through DialogActivity, whose
 * button handlers are passed through the shared static DialogActivity.callback and save flags back
 * through GlobalConfig. Each resume adds or removes the banner ad by paid state and refreshes the
 * friends list and the day summary. Billing and Facebook login results both come back through
 * onActivityResult.
 */
package com.veltatia.workout.tablet.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatia.workout.DayInfo;
import com.veltatia.workout.ExerciseInfo;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.TrainerInfo;
import com.veltatia.workout.activities.AboutActivity;
import com.veltatia.workout.activities.FriendsActivity;
import com.veltatia.workout.activities.HistoryActivity;
import com.veltatia.workout.activities.HomeActivity;
import com.veltatia.workout.activities.SplashActivity;
import com.veltatia.workout.iab.IabHelper;
import com.veltatia.workout.iab.IabResult;
import com.veltatia.workout.iab.Purchase;
import com.veltatia.workout.views.VerticalTextView;
import com.facebook.Request;
import com.facebook.Response;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.norvovik.ads.AdsUtils;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MainMenuActivity extends Activity
{
	public static boolean historyShowing = false;
	public static boolean friendsShowing = false;
	public static boolean showFacebook = false;
	/**
	 * Two-letter device language from extractExternalData, kept even when that language is
	 * unsupported and GlobalConfig.locale falls back to "en".
	 */
	public static String localeCode;
	/**
	 * Set only at the end of onCreate when the tablet layout is found, and cleared in onDestroy,
	 * so it is null before setup finishes or after destruction.
	 */
	public static MainMenuActivity Instance;
	/**
	 * Request code checked in onActivityResult: an OK result finishes the activity, and any other
	 * result clears firstTimeOpen.
	 */
	private static final int DISCLAIMER_RESULT = 0;
	private HashMap mapTabInfo = new HashMap();
	private boolean restarting = false;
	/**
	 * Dialog id passed to showDialog while a status post is running, and to dismissMyDialog when
	 * the post completes.
	 */
	public static final int DIALOG_FACEBOOKING = 0;
	private Dialog displayedDialog;
	/**
	 * True from a successful launch of the purchase flow until its listener runs. The upgrade
	 * dialog checks it so a second flow is not started.
	 */
	private boolean upgrading = false;
	/**
	 * Banner ad view currently attached to the layout, or null when none is shown. onResume and
	 * the purchase listener both use null to mean "no ad to remove".
	 */
	private AdView adLayout;

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        AdsUtils.initTapForTap(this, "YOUR_TAPFORTAP_API_KEY");
            
        try
        {
        	extractExternalData();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	// Any load failure, including a bad number in a day file, becomes an unchecked
        	// exception, so creation stops here.
        	throw new RuntimeException(e.getMessage());
        }
        
        GlobalConfig.loadUserData(this);
    	
    	// Subscribes to the empty-named channel and to the one named by the locale, so a push can
    	// reach every install or only one language group. Both open SplashActivity.
    	PushService.subscribe(this, "", SplashActivity.class);
        PushService.subscribe(this, GlobalConfig.locale, SplashActivity.class);
    	PushService.setDefaultPushCallback(this, SplashActivity.class);
    	ParseInstallation.getCurrentInstallation().saveInBackground();
    	
    	ImageButton home = (ImageButton)findViewById(R.id.home_home);
    	home.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v)
			{
			}
		});
    	
    	ImageButton routine = (ImageButton)findViewById(R.id.home_routine);
    	routine.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(MainMenuActivity.this, RoutineActivity.class);
				// The "Tab" extra is read by RoutineActivity.
				i.putExtra("Tab", true);
				startActivity(i);
			}
		});
    	
    	ImageButton settings = (ImageButton)findViewById(R.id.home_settings);
    	settings.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Enter settings from main menu");
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			}
		});
    	
    	ImageButton more = (ImageButton)findViewById(R.id.home_more);
    	more.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Enter about page from more button");
				startActivity(new Intent(getApplicationContext(), AboutActivity.class));
			}
		});
    	
    	if(GlobalConfig.firstTimeOpen)
	    {
	    	// DialogActivity.callback is one shared static slot, so only one of the dialogs below
	    	// that set it opens per launch: the disclaimer, else the rating prompt, else the voice
	    	// guidance notice.
	    	DialogActivity.callback = new DialogActivity.IDialogCallback() 
	    	{
				@Override
				public void onPositive() {
					GlobalConfig.firstTimeOpen = false;
					GlobalConfig.saveUserData(MainMenuActivity.this);
				}
				
				@Override
				public void onNeutral() {}
				
				@Override
				public void onNegative() 
				{
					finish();
				}
			};
	    		
        	Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
	        intent.putExtra("Text",getResources().getString(R.string.main_disclaimer));
	        intent.putExtra("B2",getResources().getString(R.string.disclaimer_accept));
	        intent.putExtra("B1",getResources().getString(R.string.disclaimer_deny));
	        startActivity(intent);
	    }
	    
	    // The rating prompt shows on every launch where day is a multiple of 5 (0, 5, 10, ...)
	    // and the disclaimer is not showing, until the user accepts it. Only the positive button
	    // saves comment = true.
	    else if(!GlobalConfig.comment && GlobalConfig.day % 5 == 0)
	    {
	    	DialogActivity.callback = new DialogActivity.IDialogCallback() 
	    	{
				@Override
				public void onPositive() 
				{
					FlurryAgent.logEvent("App rated from popup");
					GlobalConfig.comment = true;
					GlobalConfig.saveUserData(MainMenuActivity.this);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltatia.workout"));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No store app handles market links: the store's web page opens instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalConfig.APP_LINK)));
					}
				}
				
				@Override
				public void onNeutral() {}
				
				@Override
				public void onNegative() {}
			};
	    	
        	Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
	        intent.putExtra("Text",getResources().getString(R.string.other_comment));
	        intent.putExtra("B2",getResources().getString(R.string.other_comment_button));
	        intent.putExtra("B1",getResources().getString(R.string.other_close));
	        startActivity(intent);
	    }
	    
	    // firstTimeOpen is cleared only by accepting the disclaimer, so the voice guidance notice
	    // waits for a later launch, and for one without the rating prompt.
	    else if(!GlobalConfig.firstTimeOpen && !GlobalConfig.ttsNotified) {
        	DialogActivity.callback = new DialogActivity.IDialogCallback() 
        	{
        		@Override
        		public void onPositive() 
        		{
        			FlurryAgent.logEvent("User sent to voice guidance from dialog");
        			SettingsActivity.switchToVoiceSettings = true;
        			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        		}
        		
        		@Override
        		public void onNeutral() {}
        		
        		@Override
        		public void onNegative() {}
        	};
        	
        	Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
	        intent.putExtra("Text",getResources().getString(R.string.tts_notify));
	        intent.putExtra("B2",getResources().getString(R.string.other_check));
	        intent.putExtra("B1",getResources().getString(R.string.other_close));
	        startActivity(intent);
	        GlobalConfig.ttsNotified = true;
	        GlobalConfig.saveUserData(this);
	    }
	    
	    // Shows the trial-expired notice only on day 10 exactly, and only when not paid. Later
	    // days do not repeat it here.
	    if(GlobalConfig.day == 10 && !GlobalConfig.billingObserver.getPaid()) 
	    {
	    	GlobalConfig.showTabletDialog(this,getResources().getString(R.string.home_trial_expired), getResources().getString(R.string.about_close));
	    }
	    
	    Date startDate;
	    // -1 marks a routine that has no start time yet, and the current time becomes the start.
	    if(GlobalConfig.routineStartDate == -1) 
	    {
	    	startDate = new Date();
	    	GlobalConfig.routineStartDate = startDate.getTime();
	    }
	    else 
	    {
	    	startDate = new Date(GlobalConfig.routineStartDate);
	    }
	    
	    RelativeLayout historyBox = (RelativeLayout)findViewById(R.id.home_history_box);
	    
	    // A null box means the loaded layout lacks the tablet views. A notice is shown and the
	    // rest of setup is skipped, so no other home view is wired and Instance stays null.
	    if(historyBox == null) {
        	Intent intent = new Intent(this, DialogActivity.class);
	        intent.putExtra("Text","Testing message only.\nYou guys have installed this apk on the wrong type of device.\nThis device isn't recognized as being a tablet");
	        intent.putExtra("B1",getResources().getString(R.string.other_close));
	        startActivity(intent);
	    }
	    else {
	    	historyBox.setClickable(true);
		    historyBox.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v)
				{
					// The flag blocks repeat taps. It is set only when the history screen opens,
					// and that screen clears it when it closes.
					if(!HomeActivity.historyShowing)
					{
						// An empty or null history opens nothing and leaves the flag false.
						if(GlobalConfig.routineHistory != null && GlobalConfig.routineHistory.size() != 0)
						{
							HomeActivity.historyShowing = true;
							Intent i = new Intent(MainMenuActivity.this, HistoryActivity.class);
			        		startActivity(i);
						}
					}
				}
			});
		    
		    RelativeLayout friendsBox = (RelativeLayout)findViewById(R.id.home_friends_box);
		    friendsBox.setClickable(true);
		    friendsBox.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					if(!HomeActivity.friendsShowing) 
					{
						// With no loaded friends, the tap opens settings at the Facebook section
						// instead of the friends list.
						if(GlobalConfig.facebookFriends != null && GlobalConfig.facebookFriends.size() != 0)
						{
							HomeActivity.friendsShowing = true;
							Intent i = new Intent(MainMenuActivity.this, FriendsActivity.class);
			        		startActivity(i);
						}
						else 
						{
		        			SettingsActivity.switchToFaceSettings = true;
		        			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
						}
					}
				}
			});
		    
		    
		    TextView friendsMore = (TextView)findViewById(R.id.home_friends_more);
		    // Hidden until updateFriends finds more than two names.
		    friendsMore.setVisibility(View.INVISIBLE);
		    
		    Button start = (Button)findViewById(R.id.home_start);
		    start.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Workout Started From Home Srceen");
					Intent pictureIntent = new Intent(MainMenuActivity.this, PictureMessageActivity.class);
					// The BEGIN marker tells PictureMessageActivity to open as the start of a
					// workout.
					pictureIntent.putExtra("Marker", PictureMessageActivity.BEGIN);
					startActivity(pictureIntent);
				}
			});
		    
		    VerticalTextView v = (VerticalTextView)findViewById(R.id.home_v_upgrade);
        	// A paid user gets a hidden, non-clickable upgrade label. Otherwise a tap opens a
        	// confirm dialog whose positive button starts the purchase.
        	if(GlobalConfig.billingObserver.getPaid()) 
            {
        		v.setVisibility(View.INVISIBLE);
        		v.setClickable(false);
            }
            else 
            {
            	v.setOnClickListener(new View.OnClickListener() 
            	{
            		@Override
            		public void onClick(View v) 
            		{
            			DialogActivity.callback = new DialogActivity.IDialogCallback()
            			{
            				@Override
            				public void onPositive() 
            				{
            					FlurryAgent.logEvent("Upgrade to Pro");
            					// Skips a second purchase flow while one is still open.
            					if(!isUpgrading()) {
                					purchaseUpgrade(); 
                				}
            				}
            				
            				@Override
            				public void onNeutral() {}
            				
            				@Override
            				public void onNegative() {}
            			};
            			
            			GlobalConfig.showTabletDialog(MainMenuActivity.this, getResources().getString(R.string.other_upgrade_info), "Continue", "Back");
            		}
            	});
            }
	    	
	    	// The flag is cleared before the prompt so that the same finished routine is not
	    	// announced again by refreshDay in onResume.
	    	if(GlobalConfig.finishedRoutine) 
		    {
		    	GlobalConfig.finishedRoutine = false;
		    	finishedRoutine();
		    }
	    	
	    	Instance = this;
	    }
    }
    
    @Override
    public void onDestroy() 
    {
    	GlobalConfig.log("Main Menu Destroyed");
    	// Drops the static reference so it does not point at a destroyed activity.
    	Instance = null;
    	super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == DISCLAIMER_RESULT)
    	{
    		if(resultCode == RESULT_OK)
    			finish();
    		else
    		{
    			GlobalConfig.firstTimeOpen = false;
    			GlobalConfig.saveUserData(this);
    		}
    	}
    	else if (GlobalConfig.iabHelper == null || !GlobalConfig.iabHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			// Pass any returned data on to the Facebook login
			if(data != null) {
				ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
			}
    		super.onActivityResult(requestCode, resultCode, data);
	    }
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	
    	// Paid users lose the ad view. Unpaid users get one created only if none is attached, so
    	// repeated resumes do not stack ads.
    	if (GlobalConfig.billingObserver.getPaid())
        {
            if (adLayout != null)
            {
                RelativeLayout layout;

                try
                {
                    // If the ad's parent is not a RelativeLayout, the notice opens and the rest of
                    // onResume is skipped.
                    layout = (RelativeLayout)adLayout.getParent();
                }
                catch (ClassCastException cce) {
                	Intent intent = new Intent(this, DialogActivity.class);
        	        intent.putExtra("Text","Testing message only.\nYou guys have installed this apk on the wrong type of device.\nThis device isn't recognized as being a tablet");
        	        intent.putExtra("B1",getResources().getString(R.string.other_close));
        	        startActivity(intent);
        	        return;
				}

                if (layout != null)
                {
                    layout.removeView(adLayout);
                    adLayout = null;
                }
            }
        }
        else if (adLayout == null)
        {
            RelativeLayout layout;
            
            try
            {
            	layout = (RelativeLayout)findViewById(R.id.main_layout_root);
            }
            catch (ClassCastException cce) {
            	Intent intent = new Intent(this, DialogActivity.class);
    	        intent.putExtra("Text","Testing message only.\nYou guys have installed this apk on the wrong type of device.\nThis device isn't recognized as being a tablet");
    	        intent.putExtra("B1",getResources().getString(R.string.other_close));
    	        startActivity(intent);
    	        return;
			}

            // Inserts the banner into the root layout and keeps the returned view, so it can be
            // removed later.
            adLayout = AdsUtils.showAds("YOUR_AD_UNIT_ID", this, layout, null);
        }
    	
    	// The flag is consumed once. That resume only opens the Facebook settings and skips the
    	// friends and day refresh.
    	if(HomeActivity.showFacebook) 
    	{
    		HomeActivity.showFacebook = false;
    		SettingsActivity.switchToFaceSettings = true;
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
    	}
    	else 
    	{
    		if (GlobalConfig.billingObserver.getPaid())
            {
                VerticalTextView b = (VerticalTextView)findViewById(R.id.home_v_upgrade);
                if (b != null)
                {
                	b.setVisibility(View.INVISIBLE);
    	    		b.setClickable(false);
                }
            }
    		
			// With an open session, a null friends list becomes an empty one before the refresh,
			// so the box shows the no-friends text rather than the login prompt.
			if(ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened()) {
				GlobalConfig.getFacebookID(this);
				if(GlobalConfig.facebookFriends != null) {
					updateFriends();
				}
				else {
					GlobalConfig.facebookFriends = new ArrayList<String>();
					updateFriends();
				}
			}
			else {
				updateFriends();
			}
	    	
	    	// Runs on every resume, so the day text and GlobalConfig.setupDay follow any change
	    	// made on other screens.
	    	refreshDay();
    	}
    }
    
    /**
     * dismissDialog throws IllegalArgumentException for an id that was never shown with
     * showDialog. That case is ignored, so the post callback can dismiss unconditionally.
     */
    public void dismissMyDialog(int i)
    {
    	try {
    		dismissDialog(i);
    	}
    	catch(IllegalArgumentException e) {}
    }
	
	public boolean isUpgrading()
	{
		return upgrading;
	}
	
	public void setUpgrading(boolean value)
	{
		upgrading = value;
	}
	
	/**
	 * With no billing helper, only an error dialog is shown. Otherwise the Play purchase flow for
	 * the pro item opens, and its listener marks the user paid and removes the ad view.
	 */
	public void purchaseUpgrade() 
    {
    	if(GlobalConfig.iabHelper == null) 
    	{
    		GlobalConfig.showDialog(this, getResources().getString(R.string.other_billing_null), getResources().getString(R.string.other_close));
    	}
    	else 
    	{
    		try {
    			// Request code 1 routes the purchase result back through onActivityResult to the
    			// helper.
    			GlobalConfig.iabHelper.launchPurchaseFlow(this, "steel_abs_a6w_pro", 1,new IabHelper.OnIabPurchaseFinishedListener() {
	        		public void onIabPurchaseFinished(IabResult result, Purchase info) {
	        	        // Cleared on every outcome, including cancel and error, so the upgrade
	        	        // button can start a new flow.
	        	        upgrading = false;
	        	        if(result.isSuccess()) {
	        	        	GlobalConfig.billingObserver.setPaid(true);
	         			   	if (adLayout != null)
	         		        {
	         		        	LinearLayout parent = (LinearLayout)adLayout.getParent();
	         		        	if(parent != null)
	         		        	{
	         		        		parent.removeView(adLayout);
	         			        	adLayout = null;
	         		        	}
	         		        }
	        	        }
	        	        else if(result.getResponse() == 7) {
	        	        	// Item already owned
	        	        	GlobalConfig.billingObserver.setPaid(true);
	        	        	if (adLayout != null)
	         		        {
	        	        		LinearLayout parent = (LinearLayout)adLayout.getParent();
	        	        		if(parent != null)
	        	        		{
	        	        			parent.removeView(adLayout);
		         			        adLayout = null;
	        	        		}
	         		        }
	        	        }
	        		}
	        	});
				// Set only after the launch returns. If the launch throws IllegalStateException,
				// the flag stays false and an error dialog opens instead.
				upgrading = true;
			} catch (IllegalStateException e) {
				GlobalConfig.showDialog(this, getResources().getString(R.string.other_billing_null_splash), getResources().getString(R.string.other_close));
			}
    	}
    }
	
	/**
	 * Shows or hides the upgrade label to match the paid state. Unlike onResume, it expects the
	 * view to exist in the current layout.
	 */
	public void toggleUpgradeButton()
	{
		VerticalTextView b = (VerticalTextView)findViewById(R.id.home_v_upgrade);
		if(GlobalConfig.billingObserver.getPaid()) 
        {
    		b.setVisibility(View.INVISIBLE);
    		b.setClickable(false);
        }
        else 
        {
        	b.setVisibility(View.VISIBLE);
    		b.setClickable(true);
        }
	}
    
    /**
     * Posts a status about the finished routine when a Facebook session is open. Otherwise it
     * opens a dialog saying there is no Facebook login.
     */
    private void doFacebook() 
	{
		boolean loggedIn = false;
		if(ParseFacebookUtils.getSession() != null)
		{
			if(ParseFacebookUtils.getSession().isOpened()) 
			{
				loggedIn = true;
	        	// The message reports realDay - 1. For example, realDay 31 posts 30, and the wrap to 1
	        	// posts the last day.
	        	String message = getResources().getString(R.string.facebook_message_1) + " " + (GlobalConfig.realDay == 1 ? GlobalConfig.totalDays : GlobalConfig.realDay -1) + " " + getResources().getString(R.string.facebook_message_2);
	        	Request friendsRequest = Request.newStatusUpdateRequest(ParseFacebookUtils.getSession(), message, new Request.Callback() 
	    		{
					@Override
					public void onCompleted(Response response) 
					{	
						dismissMyDialog(DIALOG_FACEBOOKING);
						if (response.getError() != null)
							GlobalConfig.showTabletDialog(MainMenuActivity.this, getResources().getString(R.string.other_error_connect_facebook), getResources().getString(R.string.other_close));
					}
				});
	        		        	
	        	// Link, picture, name, caption and description go into the request's parameter
	        	// bundle before executeAsync sends it. Values added after sending would not be
	        	// posted.
	        	Bundle params = friendsRequest.getParameters();
	        	params.putString("link", getResources().getString(R.string.facebook_link));
			    params.putString("picture", getResources().getString(R.string.facebook_picture));
			    params.putString("name", getResources().getString(R.string.app_name));
			    params.putString("caption", getResources().getString(R.string.facebook_caption));
			    params.putString("description", getResources().getString(R.string.facebook_description));
			    friendsRequest.executeAsync();
				
	        	// A progress dialog stays up until the request callback dismisses it. On an error,
	        	// the callback then opens a connection-error notice.
	        	showDialog(DIALOG_FACEBOOKING);
			}
		}
		
		if(!loggedIn) 
		{
        	Intent intent = new Intent(this, DialogActivity.class);
	        intent.putExtra("Text",getResources().getString(R.string.other_no_facebook));
	        intent.putExtra("B1",getResources().getString(R.string.other_close));
	        startActivity(intent);
		}
	}
    
    /**
     * Computes the day number shown on the home screen, then formats it with the start date and
     * the last workout date into the home_day string, and finally calls GlobalConfig.setupDay.
     */
    private void refreshDay() 
    {
    	int numDays;
    	// Maps realDay into 1..totalDays. With totalDays 30: realDay 30 gives 30, realDay 31 gives
    	// 1, and realDay 12 gives 12. The equality test keeps the last day from showing 0.
    	if(GlobalConfig.realDay == GlobalConfig.totalDays)
    		numDays = GlobalConfig.totalDays;
    	else
    		numDays = GlobalConfig.realDay % GlobalConfig.totalDays;
    	
    	// "MMMM dd" gives a full month name and a two-digit day in the default locale, for example
    	// "March 05".
    	SimpleDateFormat df = new SimpleDateFormat("MMMM dd");
    	String date = df.format(new Date(GlobalConfig.routineStartDate));
    	String last = "never";
    	// A non-positive last date means no workout has been recorded yet, so "never" is shown.
    	if(GlobalConfig.routineLastDate > 0) {
    		last = df.format(new Date(GlobalConfig.routineLastDate));
    	}
    	TextView t = (TextView)findViewById(R.id.home_day);
    	t.setText(String.format(getResources().getString(R.string.home_day),numDays + "",date,last));
    	
    	// Shows the routine-finished prompt once. The flag is cleared before the dialog opens.
    	if(GlobalConfig.finishedRoutine) 
	    {
	    	GlobalConfig.finishedRoutine = false;
	    	finishedRoutine();
	    }
    	
    	GlobalConfig.setupDay();
    }
    
    private void finishedRoutine() 
    {
    	FlurryAgent.logEvent("New Routine Started");
    	// The positive button, labelled for Facebook, posts progress through doFacebook. The other
    	// two buttons do nothing.
    	DialogActivity.callback = new DialogActivity.IDialogCallback() 
    	{
			@Override
			public void onPositive() 
			{
				doFacebook();
			}
			
			@Override
			public void onNegative() {}
			
			@Override
			public void onNeutral() {}
		};
		GlobalConfig.showTabletDialog(this, getResources().getString(R.string.other_done_routine), getResources().getString(R.string.picture_message_facebook), getResources().getString(R.string.other_close));
    }
    
    /**
     * Runs on the UI thread so it can be called from callbacks on other threads. It shows the
     * login text for a null list, the no-friends text for an empty list, or up to two names.
     */
    public void updateFriends() 
	{
		runOnUiThread(new Runnable() {
			public void run() {
				TextView friends = (TextView) findViewById(R.id.home_friends);
				TextView more = (TextView) findViewById(R.id.home_friends_more);
				if (GlobalConfig.facebookFriends == null) {
					friends.setText(getResources().getString(R.string.friends_login) + "\n\n");
				} else {
					if(GlobalConfig.facebookFriends.size() == 0) {
		            	friends.setText(getResources().getString(R.string.friends_none) + "\n\n");
		            }
		            else {
		            	String name = "";
		            	
		            	// The name count is capped at 2: five friends show the first two plus the
		            	// "more" label, and one friend shows just that name.
		            	int end = 2;
		            	if(GlobalConfig.facebookFriends.size() > 2) {
		            		end = 2;
		            	}
		            	else {
		            		end = GlobalConfig.facebookFriends.size();
		            	}
		            	
		            	for(int i = 0; i < end; i++) 
		            	{
		            		if(i == 0)
		            			name += GlobalConfig.facebookFriends.get(i);
		            		else
		            			name += "\n\n" + GlobalConfig.facebookFriends.get(i);
		            	}
		            	
		            	friends.setText(name);
		            	
		            	// The label is only ever made visible here. onCreate is what hides it.
		            	if(GlobalConfig.facebookFriends.size() > 2) 
		            	{
		            		more.setVisibility(View.VISIBLE);
		            	}
		            }
				}
			}
		});
	}
    
    /**
     * Picks the asset language, reads four config files line by line into lists, builds exercises
     * and trainers from them, then loads numbered day files until one is missing, which sets
     * totalDays.
     */
    private void extractExternalData() throws Exception
	{
    	// Uses the first two letters of the device language, for example "de" for a German locale.
    	// It is kept only if listed in regions_supported, and "en" is the fallback.
    	String language = getResources().getConfiguration().locale.getLanguage().substring(0, 2);
		String[] supportedLanguages = getResources().getStringArray(R.array.regions_supported);
		
		boolean supported = false;
		for(String code: supportedLanguages) {
			if(language.equals(code)) {
				supported = true;
			}
		}
		localeCode = language;
		
		String appendCode;
		if(supported) {
			GlobalConfig.locale = language;
			appendCode = "-" + language;
		}
		else {
			GlobalConfig.locale = "en";
			appendCode = "-en";
		}
		
		ArrayList<String> exDescriptions = new ArrayList<String>();
		ArrayList<String> exIconPaths = new ArrayList<String>();
		ArrayList<String> trImagePaths = new ArrayList<String>();
		ArrayList<String> trText = new ArrayList<String>();
		// Counts the files already read (0 to 3). A read failure is rethrown as a
		// NullPointerException whose message tells which file failed.
		int step = 0;
		try
		{
			String tempString;
			BufferedReader is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Exercise Descriptions" + appendCode + ".txt")));
	    	tempString = is.readLine();
	    	while(tempString != null)
	    	{
	    		exDescriptions.add(tempString);
	    		tempString = is.readLine();
	    	}
	    	is.close();
	    	
	    	step++;
	    	is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Exercise Icons.txt")));
	    	tempString = is.readLine();
	    	while(tempString != null)
	    	{
	    		exIconPaths.add(tempString);
	    		tempString = is.readLine();
	    	}
	    	is.close();
	    	
	    	step++;
	    	is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Trainer Images.txt")));
	    	tempString = is.readLine();
	    	while(tempString != null)
	    	{
	    		trImagePaths.add(tempString);
	    		tempString = is.readLine();
	    	}
	    	is.close();
	    	
	    	step++;
	    	is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Trainer Text" + appendCode + ".txt")));
	    	tempString = is.readLine();
	    	while(tempString != null)
	    	{
	    		// A line holding one space stands for "no trainer text" and is stored as null,
	    		// keeping each text at the same index as its image line.
	    		if(tempString.equals(" "))
	    			trText.add(null);
	    		else
	    			trText.add(tempString);
	    		tempString = is.readLine();
	    	}
	    	is.close();
		}
		catch (IOException e)
		{
			throw new NullPointerException("Step: " + step);
		}
		
		GlobalConfig.exercises = new ArrayList<ExerciseInfo>();
		GlobalConfig.trainers = new ArrayList<TrainerInfo>();
		GlobalConfig.days = new ArrayList<DayInfo>();
		
		setExercises(exDescriptions);
		setTrainers(trText,trImagePaths);
		
		// Day files are read in order until the next one is missing
		int dayCounter = 1;
		try 
		{
			Boolean keepLooping = true;
			while(keepLooping)
			{
				// Each day file has five lines: repetitions, set count, exercises, from and to.
				// The set count line must parse as an integer.
				BufferedReader is = new BufferedReader(new InputStreamReader(getAssets().open("Config/Days/" + dayCounter + ".txt")));
				String repetitions = is.readLine();
				int sets = Integer.valueOf(is.readLine());
				String exercises = is.readLine();
				String from = is.readLine();
				String to = is.readLine();
				GlobalConfig.days.add(new DayInfo(repetitions,sets,exercises,from,to));
				is.close();
				dayCounter++;
			}
		}
		catch(FileNotFoundException e) 
		{
			// The first missing file ends the loop. With files 1.txt to 30.txt, opening 31.txt
			// fails and totalDays becomes 30.
			GlobalConfig.totalDays = dayCounter -1;
		}
		catch (IOException e) 
		{
			throw new NullPointerException(e.getMessage());
		}
	}
	
	/**
	 * Needs at least six description lines. Line i goes with drawable set i+1 and its animation,
	 * so the file order must match exercises 1 to 6.
	 */
	public void setExercises(ArrayList<String> exDescriptions)
	{
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(0), R.drawable.exercise_1_1,R.drawable.exercise_1_2, R.drawable.exercise_1_3, R.drawable.exercise1anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(1), R.drawable.exercise_2_1,R.drawable.exercise_2_2, R.drawable.exercise_2_3, R.drawable.exercise2anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(2), R.drawable.exercise_3_1,R.drawable.exercise_3_2, R.drawable.exercise_3_3, R.drawable.exercise3anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(3), R.drawable.exercise_4_1,R.drawable.exercise_4_2, R.drawable.exercise_4_3, R.drawable.exercise4anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(4), R.drawable.exercise_5_1,R.drawable.exercise_5_2, R.drawable.exercise_5_3, R.drawable.exercise5anim));
		GlobalConfig.exercises.add(new ExerciseInfo(exDescriptions.get(5), R.drawable.exercise_6_1,R.drawable.exercise_6_2, R.drawable.exercise_6_3, R.drawable.exercise6anim));
	}
	
	/**
	 * Builds one trainer per text line and pairs it with the image line at the same index, so the
	 * image list must be at least as long as the text list.
	 */
	public void setTrainers(ArrayList<String> trText, ArrayList<String> trImagePaths)
	{
		int count = trText.size();
		
		int imageNum;
		// LITERAL makes "." split on a real dot. As a regex it would match every character and
		// leave no first element.
		Pattern p = Pattern.compile(".", Pattern.LITERAL);
		for(int i = 0; i < count; i++)
		{
			// Uses the part before the first dot as the trainer number, for example "7.png" gives
			// 7 and trainer_7. Numbers outside 1 to 29 add no entry, so later trainers move down
			// one index.
			imageNum = Integer.valueOf(p.split(trImagePaths.get(i))[0]);
			switch(imageNum)
			{
				case 1:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_1));
					break;
				case 2:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_2));
					break;
				case 3:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_3));
					break;
				case 4:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_4));
					break;
				case 5:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_5));
					break;
				case 6:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_6));
					break;
				case 7:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_7));
					break;
				case 8:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_8));
					break;
				case 9:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_9));
					break;
				case 10:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_10));
					break;
				case 11:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_11));
					break;
				case 12:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_12));
					break;
				case 13:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_13));
					break;
				case 14:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_14));
					break;
				case 15:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_15));
					break;
				case 16:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_16));
					break;
				case 17:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_17));
					break;
				case 18:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_18));
					break;
				case 19:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_19));
					break;
				case 20:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_20));
					break;
				case 21:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_21));
					break;
				case 22:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_22));
					break;
				case 23:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_23));
					break;
				case 24:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_24));
					break;
				case 25:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_25));
					break;
				case 26:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_26));
					break;
				case 27:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_27));
					break;
				case 28:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_28));
					break;
				case 29:
					GlobalConfig.trainers.add(new TrainerInfo(trText.get(i),R.drawable.trainer_29));
					break;
			}
		}
	}
}
