/*
 * Builds the notification settings screen, with a toggle plus two labels for the specific-time and
 * every-24-hours reminder modes. Each user action writes the reminder state into GlobalConfig's
 * static fields, saves it with saveUserData, reschedules it with setReminderAlarm and then calls
 * updateDisplay, which redraws the screen from GlobalConfig alone. A reminder hour of -1 marks the
 * 24-hour mode, and any other hour is a time of day picked in a TimePickerDialog that reports back
 * through onTimeSet. updateDisplay reads mLayout, so it can run only after onCreateView has
 * inflated it.
 */
package com.veltatia.workout.tablet.fragments;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;

import java.util.Calendar;

/*
 * Fragment that appears when on the notification settings page.  Meant to
 * show notification info and allow user to enable and disable daily reminders.
 */

public class NotificationSettingsFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {
	
	private View mLayout;
	private Calendar time;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment has no UI, so it returns before anything is inflated or
		// any listener is hooked up.
		if (container == null) {
	    	return null;
	    }
		mLayout = inflater.inflate(R.layout.settings_notification, container, false);
	    
	    // set views according to information in globalconfig
	    updateDisplay();
	    
	    // The listener is attached after updateDisplay, so the setChecked(true) call made there
	    // for an enabled reminder does not fire enableNotifications again.
	    ToggleButton tb = (ToggleButton)mLayout.findViewById(R.id.settings_notifications_toggle);
	    tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					enableNotifications();
				} else {
					disableNotifications();
				}
			}
		});
	    
	    TextView setLabel = (TextView)mLayout.findViewById(R.id.settings_notifications_set);
	    setLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToSpecificTime();
			}
		});
	    
	    TextView h24Label = (TextView)mLayout.findViewById(R.id.settings_notifications_24h);
	    h24Label.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTo24Hours();				
			}
		});
	    
	    time = Calendar.getInstance();
	    
	    return mLayout;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The picker gives hourOfDay in 24-hour form even with the 12-hour view, so 7:30 PM
		// arrives as 19 and 30. Because the hour is no longer -1, updateDisplay then shows the
		// specific-time mode.
		GlobalConfig.setReminderInfo(true, hourOfDay, minute);
		GlobalConfig.saveUserData(this.getActivity());
		GlobalConfig.setReminderAlarm(this.getActivity());
		
		updateDisplay();
	}

    /**
     * Returns the fragment with an empty arguments bundle; none of its code reads the arguments.
     */
    public static NotificationSettingsFragment newInstance(){
    	NotificationSettingsFragment frag = new NotificationSettingsFragment();
    	
        Bundle args = new Bundle();
        frag.setArguments(args);
        
        return frag;
    }
    
    private void enableNotifications() {
    	// Hour and minute of -1 mean that switching the toggle on always lands in the 24-hour
    	// mode, as updateDisplay shows it.
    	GlobalConfig.setReminderInfo(true, -1, -1);
    	GlobalConfig.saveUserData(this.getActivity());
    	GlobalConfig.setReminderAlarm(this.getActivity());
    	updateDisplay();
    }
    
    private void disableNotifications() {
    	GlobalConfig.setReminderInfo(false, -1, -1);
    	// Saved, and the reminder already scheduled is cancelled.
    	GlobalConfig.saveUserData(this.getActivity());
    	GlobalConfig.setReminderAlarm(this.getActivity());
    	updateDisplay();
    }
    
    private void setToSpecificTime() {
    	TimePickerDialog dialog;
    	// With no stored time the picker opens at the current clock time, otherwise at the saved
    	// hour and minute; the final false asks for a 12-hour view.
    	if (GlobalConfig.reminderTimeHour == -1) {
	    	Calendar c = Calendar.getInstance();		
			int hour;
			int minute;		
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			dialog = new TimePickerDialog(this.getActivity(), R.style.Dialog_Themed, this, hour, minute, false);
    	} else {
    		dialog = new TimePickerDialog(this.getActivity(), R.style.Dialog_Themed, this, GlobalConfig.reminderTimeHour, GlobalConfig.reminderTimeMinute, false);
    	}
    	dialog.show();    	
    }
    
    private void setTo24Hours() {
    	// Both fields go back to -1, which updateDisplay shows as the every 24 hours mode. It is
    	// saved, and the alarm is set again 24 hours from now.
    	GlobalConfig.reminderTimeHour = -1;
    	GlobalConfig.reminderTimeMinute = -1;
    	GlobalConfig.saveUserData(this.getActivity());
    	GlobalConfig.setReminderAlarm(this.getActivity());
    	updateDisplay();
    }
    
    private void updateDisplay() {
    	TextView setLabel = (TextView)mLayout.findViewById(R.id.settings_notifications_set);
	    TextView h24Label = (TextView)mLayout.findViewById(R.id.settings_notifications_24h);
	    // When reminders are off, both labels are greyed and made unclickable; the toggle itself
	    // is left as it is.
	    if (!GlobalConfig.reminderEnabled) {
	    	h24Label.setTextColor(Color.GRAY);
	    	h24Label.setEnabled(false);
	    	setLabel.setTextColor(Color.GRAY);
	    	setLabel.setEnabled(false);
	    } else {
	    	ToggleButton tb = (ToggleButton)mLayout.findViewById(R.id.settings_notifications_toggle);
	    	tb.setChecked(true);
	    	
	    	// In either mode both labels stay clickable so the user can switch modes, and only the
	    	// black text marks the active one.
	    	if (GlobalConfig.reminderTimeHour == -1) {
		    	// sending push notifications every 24 hours
		    	setLabel.setTextColor(Color.GRAY);
		    	h24Label.setTextColor(Color.BLACK);
		    	h24Label.setEnabled(true);
		    	setLabel.setEnabled(true);
		    } else {
		    	// sending push notifications at a specific time of day
		    	setLabel.setTextColor(Color.BLACK);
		    	h24Label.setTextColor(Color.GRAY);
		    	h24Label.setEnabled(true);
		    	setLabel.setEnabled(true);
		    }
	    }
    }
}
