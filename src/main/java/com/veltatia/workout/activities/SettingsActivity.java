/*
 * Hosts settings screens as fragments in one container, starting with SettingsFragment; each show
 * method replaces it with the Facebook, voice guidance or notification settings, pushes the change
 * onto the back stack and increments MainMenuActivity.numFragments. onResume pops one back-stack
 * entry when that count is positive and FacebookSettingsFragment.facebooking is false, then opens
 * whichever sub-screen the static switch flags request. Activity results carrying data are
 * forwarded to ParseFacebookUtils for Facebook sign-in.
 */
package com.veltatia.workout.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseFragmentActivity;
import com.veltatia.workout.fragments.FacebookSettingsFragment;
import com.veltatia.workout.fragments.NotificationSettingsFragment;
import com.veltatia.workout.fragments.SettingsFragment;
import com.veltatia.workout.fragments.VoiceGuidanceSettingsFragment;
import com.parse.ParseFacebookUtils;

public class SettingsActivity extends BaseFragmentActivity  {
	
	/**
	 * Set elsewhere to request a sub-screen; onResume clears each flag before acting on it, so the
	 * request is honoured only once.
	 */
	public static boolean switchToFaceSettings = false;
	public static boolean switchToVoiceSettings = false;
	

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.settings_act);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = new SettingsFragment();
		ft.replace(R.id.settings_fragment, fragment );
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// executePendingTransactions below applies the replacement immediately rather than leaving
		// it queued.
		ft.addToBackStack( null );
		ft.commit();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Does not call super, so the framework saves no view or fragment state for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onResume(){
		
		// The pop happens before the switch flags are checked, so a requested sub-screen is pushed
		// on top of the popped stack.
		if(MainMenuActivity.numFragments > 0 && !FacebookSettingsFragment.facebooking) {
			getSupportFragmentManager().popBackStack();
		}
		
		if(switchToFaceSettings) {
			switchToFaceSettings = false;
			showFacebookSettings();
		}
		
		if(switchToVoiceSettings) {
			switchToVoiceSettings = false;
			showVoiceSettings();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Results without an Intent are not passed to Facebook authentication.
		if(data != null) {
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data); 
		}
	}
	
	public void showFacebookSettings() {
		// The count is raised before the transaction; onResume relies on it being positive to pop
		// an entry.
		MainMenuActivity.numFragments++;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = new FacebookSettingsFragment();
		ft.replace(R.id.settings_fragment, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fragmentManager.executePendingTransactions();
	}
	
	public void showVoiceSettings() {
		MainMenuActivity.numFragments++;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = VoiceGuidanceSettingsFragment.newInstance();
		ft.replace(R.id.settings_fragment, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fragmentManager.executePendingTransactions();
	}
	
	public void showNotificationSettings() {
		MainMenuActivity.numFragments++;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = NotificationSettingsFragment.newInstance();
		ft.replace(R.id.settings_fragment, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fragmentManager.executePendingTransactions();
	}
	
}
