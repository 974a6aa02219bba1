/*
 * Home tab of a workout app, hosted inside a MainMenuActivity parent, showing the routine's day
 * number with its start and last dates, up to two Facebook friend names and an upgrade button. It
 * opens the workout, history and friends screens. State is shared through static fields on
 * GlobalConfig and on this class. Dialog answers come back through DialogActivity.callback, which
 * is set just before GlobalConfig.showDialog is called. When a routine is finished it offers to
 * post a Facebook status update, with a progress dialog that the request callback closes.
 */
package com.veltatia.workout.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatia.workout.EasyDialogs;
import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.flurry.android.FlurryAgent;
import com.parse.ParseFacebookUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeActivity extends BaseActivity {
	/**
	 * Set only at the end of onCreate and cleared in onStop, so it is null while the activity is
	 * stopped and callers must check it.
	 */
	public static HomeActivity Instance = null;
	/**
	 * Set to true here when history or friends is opened and never reset in this class; while
	 * true, taps on that box do nothing, so a second tap cannot open a second copy.
	 */
	public static boolean historyShowing = false;
	public static boolean friendsShowing = false;
	/**
	 * Read once in onResume and reset there; when true the resume switches to the Facebook
	 * settings tab instead of refreshing this screen.
	 */
	public static boolean showFacebook = false;
	
	/**
	 * Dialog id for showDialog and dismissDialog; onCreateDialog builds the publishing progress
	 * dialog for it.
	 */
	public static final int DIALOG_FACEBOOKING = 0;	
	private Dialog displayedDialog = null;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        // A value of -1 means no start date has been recorded yet, so today's time in milliseconds
        // becomes the start.
        if (GlobalConfig.routineStartDate == -1) {
        	Date startDate = new Date();
        	GlobalConfig.routineStartDate = startDate.getTime();
        }
        
        RelativeLayout historyBox = (RelativeLayout) findViewById(R.id.home_history_box);
        historyBox.setClickable(true);
        historyBox.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (!historyShowing) {
        			// With no history entries the tap is ignored and no screen opens.
        			if (GlobalConfig.routineHistory == null || GlobalConfig.routineHistory.size() == 0) {
        				
        			} else {
        				historyShowing = true;
        				Intent intent = new Intent(HomeActivity.this, HistoryActivity.class);
        				startActivity(intent);
        			}
        		}
        	}
        });
                	       
        RelativeLayout friendsBox = (RelativeLayout) findViewById(R.id.home_friends_box);
        friendsBox.setClickable(true);
        friendsBox.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (!friendsShowing) {
        			if (GlobalConfig.facebookFriends == null || GlobalConfig.facebookFriends.size() == 0) {
        				// With no friend list the parent must be a MainMenuActivity, or the cast
        				// fails; the settings flag is raised before switching so tab 2 opens on
        				// its Facebook section.
        				MainMenuActivity act = (MainMenuActivity) HomeActivity.this.getParent();
        				SettingsActivity.switchToFaceSettings = true;
        				act.setTab(2);
        			} else {
        				friendsShowing = true;
        				Intent intent = new Intent(HomeActivity.this, FriendsActivity.class);
        				startActivity(intent);
        			}
        		}
        	}
        });
        
        TextView more = (TextView) findViewById(R.id.home_friends_more);
        // Stays hidden until updateFriends finds more than two friends.
        more.setVisibility(View.INVISIBLE);
        
     // This is the event handler for the Start button
        Button start = (Button) findViewById(R.id.home_start);
        start.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                    	FlurryAgent.logEvent("Workout Started From Home Srceen");
                    	Intent intent = new Intent(HomeActivity.this, PictureMessageActivity.class);
                    	intent.putExtra("Marker", PictureMessageActivity.BEGIN);
                    	startActivity(intent);
                    }
                });
               
        // This is the event handler for the upgrade button
        Button upgrade = (Button) findViewById(R.id.home_upgrade);
        // For a paid user the button is hidden and no click listener is attached.
        if (GlobalConfig.billingObserver.getPaid()) {
        	upgrade.setVisibility(View.INVISIBLE);       
        	upgrade.setClickable(false);        	
        } else {
            upgrade.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {                        	
                            // Only the positive answer acts; the callback must be stored before
                            // the dialog is shown so the answer reaches this code.
                            DialogActivity.callback = new DialogActivity.IDialogCallback() {
                            	@Override
                            	public void onNegative() {                            		
                                }   
                            	
                            	@Override
                            	public void onNeutral() {                            		
                                }   
                            	
                            	@Override
                            	public void onPositive() {
                        			FlurryAgent.logEvent("Upgrade to Pro");
                                	// Skipping the call while an upgrade is already in progress
                                	// keeps a second purchase from being started.
                                	if (!MainMenuActivity.Instance.isUpgrading()) {                         		
                                		MainMenuActivity.Instance.purchaseUpgrade();
                                	}
                                }          	
                            };

                        	GlobalConfig.showDialog(
        						HomeActivity.this,                             	        
        						HomeActivity.this.getResources().getString(R.string.other_upgrade_info),  
        						"Continue",  
        						"Back");
                        }
                    });
        }
        
        if (GlobalConfig.finishedRoutine) {
        	// The flag is cleared before the prompt so it appears once; refreshDay checks the same
        	// flag.
        	GlobalConfig.finishedRoutine = false;	
	    	finishedRoutine();
        }
        
        Instance = this;
    }
    
    /**
     * Only DIALOG_FACEBOOKING gets a progress dialog with the publishing text; any other id falls
     * back to the base class.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch(id) {
        case DIALOG_FACEBOOKING:
            dialog = EasyDialogs.createProgressDialog(this, getResources().getString(R.string.other_publish_to_facebook));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Passing every result on lets a Facebook login started from this screen complete its
        // authentication.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
      }
    
    public void onStop() {
    	super.onStop();
    	Instance = null;
    }
    
    public void onResume() {
    	super.onResume();

    	if (showFacebook) {
    		showFacebook = false;
    		
			// Same tab switch as the friends box, but this path skips the upgrade, friends and day
			// refresh for this resume.
			MainMenuActivity act = (MainMenuActivity) HomeActivity.this.getParent();
			SettingsActivity.switchToFaceSettings = true;
			act.setTab(2);
    	} else {    		
    		if (GlobalConfig.billingObserver.getPaid()) {
            	Button upgrade = (Button) findViewById(R.id.home_upgrade);
            	upgrade.setVisibility(View.INVISIBLE);  
            	upgrade.setClickable(false);
            }

        	// With an open session a null friend list becomes an empty one, so updateFriends shows
        	// the no-friends text rather than the login text.
        	if (ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened()) {
        		GlobalConfig.getFacebookID(this);
        		        		
        		if (GlobalConfig.facebookFriends != null) {
        			updateFriends();
        		} else {
        			GlobalConfig.facebookFriends = new ArrayList<String>();
        			updateFriends();
        		}
        		
        	} else {
        		updateFriends();
        	}
        	
        	refreshDay();
    	}
    }
    
    /**
     * Shows or hides the upgrade button to match the current paid state, for use after billing
     * changes.
     */
    public void toggleUpgradeButton() {
    	Button upgrade = (Button) findViewById(R.id.home_upgrade);
    	if (GlobalConfig.billingObserver.getPaid()) {
    		upgrade.setVisibility(View.INVISIBLE);        	
    		upgrade.setClickable(false);
    	} else {
    		upgrade.setVisibility(View.VISIBLE);        	
    		upgrade.setClickable(true);
    	}
    }
    
    /**
     * Dismissing a dialog that was never shown throws IllegalArgumentException, which is swallowed
     * here.
     */
    public void dismissMyDialog(int id) {
        try {
        	dismissDialog(id);
        } catch (IllegalArgumentException ex) {
            // The dialog was never shown or is already dismissed.
        }
    }
    
    private void doFacebook() {
    	// Without an open session nothing is posted; a one-button dialog explains that Facebook is
    	// not connected.
    	if (ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened()) {
        	// The message uses the day before realDay, so realDay 31 gives 30 and the wrap to 1 gives
        	// the last day.
        	String name = getResources().getString(R.string.facebook_message_1) + " " + (GlobalConfig.realDay == 1 ? GlobalConfig.totalDays : GlobalConfig.realDay-1) + " " + getResources().getString(R.string.facebook_message_2);
			// Whatever the response, the callback closes the progress dialog; an error is shown.
			Request.Callback cb = new Request.Callback() {
				@Override           
				public void onCompleted(Response response) {
						dismissMyDialog(DIALOG_FACEBOOKING);					
						if (response.getError() != null)
							GlobalConfig.showDialog(HomeActivity.this, getResources().getString(R.string.other_error_connect_facebook), getResources().getString(R.string.other_close));
				}
			};
    	    			    			
			Request request = Request.newStatusUpdateRequest(ParseFacebookUtils.getSession(), name, cb);				
			// Add parameters to the publish feed request, including the link, 
			// picture, name, caption, and description.
			Bundle params = request.getParameters();
			// The extra parameters attach a link, picture, name, caption and description taken
			// from string resources.
			params.putString("link", this.getResources().getString(R.string.facebook_link));
			params.putString("picture", this.getResources().getString(R.string.facebook_picture));
			params.putString("name", this.getResources().getString(R.string.app_name));
			params.putString("caption", this.getResources().getString(R.string.facebook_caption));
			params.putString("description", this.getResources().getString(R.string.facebook_description));
			
						
			// The request runs in the background while the progress dialog blocks the screen until
			// the callback dismisses it.
			request.executeAsync();
			showDialog(DIALOG_FACEBOOKING);
    	} else {	    		   		
			Intent intent = new Intent(HomeActivity.this, DialogActivity.class);				
			intent.putExtra("Text", HomeActivity.this.getResources().getString(R.string.other_no_facebook));
			intent.putExtra("B1", HomeActivity.this.getResources().getString(R.string.other_close));
	    	startActivity(intent);
    	}
    }
    
    private void refreshDay() {
    	int d;
    	
    	
        // The last day is kept as is, and other values wrap by modulo: with totalDays 30, realDay
        // 30 gives 30, 31 gives 1 and 12 gives 12. A totalDays of 0 would throw
        // ArithmeticException.
        if (GlobalConfig.realDay == GlobalConfig.totalDays){
        	d=GlobalConfig.totalDays;
        } else {
        	d=GlobalConfig.realDay % GlobalConfig.totalDays;
        }
    	
        // Full month name and two-digit day in the default locale, used for both dates.
        SimpleDateFormat simpleDate =  new SimpleDateFormat("MMMM dd"); 
        String startDate = simpleDate.format(new Date(GlobalConfig.routineStartDate)); 
        // A last date of 0 or less means no workout has been recorded, so the label reads never.
        String lastDate = "never";
        if (GlobalConfig.routineLastDate > 0) {
        	lastDate = simpleDate.format(new Date(GlobalConfig.routineLastDate)); 
        }
        	
        TextView day = (TextView) findViewById(R.id.home_day);
        // The day string resource takes three arguments: the day number, the start date and the
        // last date.
        day.setText(String.format(getResources().getString(R.string.home_day), d + "", startDate, lastDate));

        if (GlobalConfig.finishedRoutine) {
        	GlobalConfig.finishedRoutine = false;	
	    	finishedRoutine();
        }
        
        // setupDay runs after the label has been drawn from the current realDay.
        GlobalConfig.setupDay();
        
    }
  
    /**
     * Logs the event and asks whether to share the finished routine; only the positive answer
     * posts to Facebook.
     */
    private void finishedRoutine() {
    	FlurryAgent.logEvent("New Routine Started");
    	DialogActivity.callback = new DialogActivity.IDialogCallback() {
    		@Override
    		public void onPositive() {
    			doFacebook();
    		}   
    		
    		@Override
    		public void onNegative() {
    		}   
    		
    		@Override
    		public void onNeutral() {
    		}  		
    	};    	
    	GlobalConfig.showDialog(HomeActivity.this,
    		getResources().getString(R.string.other_done_routine),
    		getResources().getString(R.string.picture_message_facebook),
    		getResources().getString(R.string.other_close));
    }
    
    /**
     * Work is posted to the UI thread so this can be called from a background thread. A null list
     * shows the login text, an empty list the no-friends text, and otherwise at most two names
     * separated by a blank line.
     */
    public void updateFriends() {
    	runOnUiThread(new Runnable() {		
			public void run() {
				TextView tv = (TextView) findViewById(R.id.home_friends);
				TextView more = (TextView) findViewById(R.id.home_friends_more);
				if (GlobalConfig.facebookFriends == null) {
					tv.setText(HomeActivity.this.getResources().getString(R.string.friends_login) + "\n" + "\n");
				} else if (GlobalConfig.facebookFriends.size() == 0) {
					tv.setText(HomeActivity.this.getResources().getString(R.string.friends_none) + "\n" + "\n");
				} else {
					int size = 0;
					// For example, five friends give size 2, the text "A", blank line, "B", and
					// the more label turns visible; this method never hides it again.
					if (GlobalConfig.facebookFriends.size() > 2) {
						size = 2;
					} else {
						size = GlobalConfig.facebookFriends.size();
					}
									
					String names = "";
					
					for (int i = 0; i < size;i++) {
						if (i == 0) {
							names += GlobalConfig.facebookFriends.get(i);
						} else {
							names += "\n" + "\n" + GlobalConfig.facebookFriends.get(i);
						}					
					}
										
					tv.setText(names);
					
					if (GlobalConfig.facebookFriends.size() > 2) {
						more.setVisibility(View.VISIBLE);
					}
				}
	        }
    	});
    }
}
