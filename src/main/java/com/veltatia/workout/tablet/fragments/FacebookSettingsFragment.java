/*
 * Shows the Facebook settings panel: a like row, a log-in row, an invite row, and a disabled
 * toggle that only mirrors whether the ParseFacebookUtils session is open. updateDisplay reads
 * that session to check the toggle and to enable or grey out the invite row; it runs when the view
 * is built and again one second after a successful login. login either reports that a session is
 * already open or starts GlobalConfig.authFacebook, guarded by the static facebooking flag so a
 * second tap cannot start a second login. The invite row opens a Facebook requests dialog when
 * connected and an error dialog activity otherwise.
 */
package com.veltatia.workout.tablet.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.LikeActivity;
import com.veltatia.workout.tablet.activities.DialogActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.parse.ParseFacebookUtils;

public class FacebookSettingsFragment extends Fragment {

	/**
	 * Kept so updateDisplay can find the toggle and invite row after onCreateView has returned.
	 */
	private View mLayout;
	
	/**
	 * Static, so it is shared by all instances; login sets it before authFacebook starts, and
	 * either callback clears it.
	 */
	public static boolean facebooking = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		
		//If container is null, then the fragment is not being displayed.
		// Don't bother with creating the view because it won't be used.
		
		if (container == null) {return null;}
			// updateDisplay on the next line depends on mLayout being set here first.
			mLayout = inflater.inflate(R.layout.settings_facebook, container, false);
		
			updateDisplay();
			
			TextView likeText = (TextView) mLayout.findViewById(R.id.settings_facebook_like);
			likeText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().startActivity(new Intent(getActivity(), LikeActivity.class));
				}
			});
			
			TextView logInText = (TextView) mLayout.findViewById(R.id.settings_facebook_log_in);
			logInText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					login();
				}
			});
			
			TextView inviteText = (TextView) mLayout.findViewById(R.id.settings_facebook_invite);
			inviteText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// With no connection, DialogActivity shows a message and a single close
					// button, passed as the Text and B1 extras.
					if (GlobalConfig.isConnected(getActivity())) {
                        sendRequestDialog();	
					}
					else {
						Intent intent = new Intent(getActivity(), DialogActivity.class);
		                intent.putExtra("Text", getResources().getString(R.string.other_no_connection));
		                intent.putExtra("B1", getResources().getString(R.string.other_close));
		                startActivity(intent);
					}
					
				}
			});
			
			ToggleButton loggedInTB = (ToggleButton) mLayout.findViewById(R.id.settings_facebook_toggle);
			// Disabled so the user cannot flip it; only updateDisplay changes its checked state.
			loggedInTB.setEnabled(false);
			
		return mLayout;
	}
	
	
	/**
	 * Attaches an empty arguments bundle; SettingsActivity creates this panel with the constructor
	 * instead.
	 */
	public static FacebookSettingsFragment newInstance() {
		FacebookSettingsFragment frag = new FacebookSettingsFragment();
		Bundle args = new Bundle();
	    frag.setArguments(args);
	    return frag;
	}
	
	/**
	 * Fills the requests dialog with the store link and texts from resources, then shows it bound
	 * to the current Parse Facebook session.
	 */
	private void sendRequestDialog() {
	    Bundle params = new Bundle();
	    params.putString("link", "http://play.google.com/store/apps/details?id=com.veltatia.workout");
	    params.putString("picture", getResources().getString(R.string.facebook_picture));
	    params.putString("name", getResources().getString(R.string.settings_facebook_invite_title));
	    params.putString("caption", getResources().getString(R.string.facebook_caption));
	    params.putString("description", getResources().getString(R.string.facebook_description));
	    params.putString("message", getResources().getString(R.string.settings_facebook_invite_message));

	    WebDialog requestsDialog = (
	        new WebDialog.RequestsDialogBuilder(getActivity(),
	            ParseFacebookUtils.getSession(),
	            params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values,
	                    FacebookException error) {
	                    // A cancellation error or a missing request id shows "Request cancelled",
	                    // any other error shows "Network Error", and a returned request id shows
	                    // "Request sent".
	                    if (error != null) {
	                        if (error instanceof FacebookOperationCanceledException) {
	                            Toast.makeText(getActivity().getApplicationContext(), 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                        else {
	                            Toast.makeText(getActivity().getApplicationContext(), 
	                                "Network Error", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                    }
	                    else {
	                        final String requestId = values.getString("request");
	                        if (requestId != null) {
	                            Toast.makeText(getActivity().getApplicationContext(), 
	                                "Request sent",  
	                                Toast.LENGTH_SHORT).show();
	                        } 
	                        else {
	                            Toast.makeText(getActivity().getApplicationContext(), 
	                                "Request cancelled", 
	                                Toast.LENGTH_SHORT).show();
	                        }
	                    }   
	                }

	            })
	            .build();
	    requestsDialog.show();
	}

	
	private void login() {
		
		// With a session already open no login is needed, so only an informational dialog is
		// shown.
		if (ParseFacebookUtils.getSession() != null && !ParseFacebookUtils.getSession().isClosed()) {
        	
        	Intent intent = new Intent(getActivity(), DialogActivity.class);
            intent.putExtra("Text", getResources().getString(R.string.other_logged_to_facebook));
            intent.putExtra("B1", getResources().getString(R.string.other_close));
            startActivity(intent);
        } else {

        	// While a login is running, further taps on the log-in row do nothing.
        	if (!facebooking) {
        		facebooking = true;
                GlobalConfig.authFacebook(getActivity(), new Runnable() {
                	public void run() {
                		
                		// Waits one second on the main thread, without blocking it, before refreshing
                		// the toggle and invite row.
                		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                			public void run() {
                				updateDisplay();
                				// The flag is cleared only after the refresh, so a tap during the
                				// one-second wait is still ignored.
                				facebooking = false;
                			}
                		}, 1000);
                	}	
                }, new Runnable() {
                	
                	public void run() {
                		// On failure the flag is cleared at once, so the user can retry, and an
                		// error dialog is shown.
                		facebooking = false;
                		Intent intent = new Intent(getActivity(), DialogActivity.class);
                        intent.putExtra("Text", getResources().getString(R.string.other_error_connect_facebook));
                        intent.putExtra("B1", getResources().getString(R.string.other_close));
                        startActivity(intent);
                	}
                });
        	}
        	
        }
	}
	
	
	/**
	 * Needs mLayout to be inflated; the invite row is black and enabled only while the session is
	 * open, and grey and disabled otherwise.
	 */
	private void updateDisplay() {
		
		ToggleButton loggedInTB = (ToggleButton) mLayout.findViewById(R.id.settings_facebook_toggle);
		TextView invite = (TextView) mLayout.findViewById(R.id.settings_facebook_invite);
		
		if (ParseFacebookUtils.getSession() != null && !ParseFacebookUtils.getSession().isClosed()) {
			invite.setTextColor(Color.BLACK);
			invite.setEnabled(true);
			loggedInTB.setChecked(true);
		
		} else {
			invite.setTextColor(Color.GRAY);
			invite.setEnabled(false);
			loggedInTB.setChecked(false);
		}
	}
}
