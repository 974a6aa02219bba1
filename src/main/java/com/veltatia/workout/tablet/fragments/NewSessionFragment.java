/*
 * Lets the user pick a day number with plus and minus buttons and restart the routine from that
 * day. The chosen day is kept only as the label's text, which changeDay and startNewSession parse
 * back into an int. Continuing writes the day and a fresh routine start into GlobalConfig, saves
 * it, closes the hosting activity and starts SplashActivity.
 */
package com.veltatia.workout.tablet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.SplashActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;

public class NewSessionFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Bounds of the day picker; changeDay wraps from one bound to the other.
	 */
	private int MAX = 42;
	private int MIN = 1;
	TextView mDayNumLabel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.new_session, container, false);
		
		TextView continueText = (TextView) v.findViewById(R.id.settings_new_session_continue);
		continueText.setOnClickListener(this);
		
		RelativeLayout plusLayout = (RelativeLayout) v.findViewById(R.id.settings_new_session_plus);
		plusLayout.setOnClickListener(this);
		
		RelativeLayout minusLayout = (RelativeLayout) v.findViewById(R.id.settings_new_session_minus);
		minusLayout.setOnClickListener(this);
		
		mDayNumLabel = (TextView) v.findViewById(R.id.settings_new_session_num);
		// The picker always starts at day 1, whatever GlobalConfig.day currently holds.
		mDayNumLabel.setText("1");
		
		return v;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.settings_new_session_plus:
			changeDay(1);
			break;
		case R.id.settings_new_session_minus:
			changeDay(-1);
			break;
		case R.id.settings_new_session_continue:
			startNewSession();
			break;
		default:
			break;
		}
		
	}

	
	private void startNewSession() {
		int num = Integer.valueOf(mDayNumLabel.getText().toString());
		
		FlurryAgent.logEvent("Day manually changed");
		
		if (num > 0) { GlobalConfig.day = num; }
		else if (num <= 0) {GlobalConfig.day = 1;}
		else if (num > GlobalConfig.totalDays) {GlobalConfig.day = GlobalConfig.totalDays;}	
		// Resets the routine to begin now from the chosen day, with the consecutive-day count at 0
		// and an empty history, and saves it before the activity closes.
		GlobalConfig.routineStartDate = new Date().getTime();
	    GlobalConfig.routineStartDay = num;
	    GlobalConfig.routineConsecutiveDays = 0;
	    GlobalConfig.routineHistory = new ArrayList<>();
	    
	    GlobalConfig.saveUserData(getActivity());
	    getActivity().finish();
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        startActivity(intent);
	}
	
	// Steps the day up or down, wrapping around between MIN and MAX.
	private void changeDay(int change) {
		int currentDay = Integer.valueOf(mDayNumLabel.getText().toString());
		int newDay;
		
		// With MIN 1 and MAX 42, minus at 1 gives 42 and plus at 42 gives 1; any other value moves
		// by exactly one.
		if (currentDay + change < MIN) {
			newDay = MAX;
		}
		else if (currentDay + change > MAX) {
			newDay = MIN;
		}
		else {
			newDay = currentDay + change;
		}
		
		mDayNumLabel.setText(newDay + "");
		
	}

}
