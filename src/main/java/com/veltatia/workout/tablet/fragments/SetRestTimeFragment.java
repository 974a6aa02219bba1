/*
 * Lets the user step the rest time up or down and confirm it with a continue control. The pending
 * value lives only in the label text: it starts from GlobalConfig.restTime, each step reparses and
 * rewrites it, and only continue copies it back into GlobalConfig, saves it and pops this fragment
 * off the back stack. Leaving the screen any other way keeps the old value.
 */
package com.veltatia.workout.tablet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;

public class SetRestTimeFragment extends Fragment implements OnClickListener {
	
	TextView mTimeNumLabel;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for setting the rest time.
        View v = inflater.inflate(R.layout.set_rest, container, false);
        
        TextView continueButton = (TextView)v.findViewById(R.id.settings_set_rest_continue);
        continueButton.setOnClickListener(this);
        
        RelativeLayout plusButton = (RelativeLayout)v.findViewById(R.id.settings_set_rest_plus);
        plusButton.setOnClickListener(this);
        
        RelativeLayout minusButton = (RelativeLayout)v.findViewById(R.id.settings_set_rest_minus);
        minusButton.setOnClickListener(this);
        
        mTimeNumLabel = (TextView)v.findViewById(R.id.settings_set_rest_num);
        mTimeNumLabel.setText(GlobalConfig.restTime + "");
        
        return v;
    }
	
	@Override
	public void onClick(View v) {
		// One listener serves all three controls and dispatches on the view id; any other id does
		// nothing.
		switch(v.getId()) {
		case R.id.settings_set_rest_plus:
			changeRestTime(1);
			break;
			
		case R.id.settings_set_rest_minus:
			changeRestTime(-1);
			break;
			
		case R.id.settings_set_rest_continue:
			setRestTime();
			break;
		}		
	}
	
	private void setRestTime() {
		// The value comes back from the label rather than from GlobalConfig, because the label is
		// where the plus and minus steps accumulate.
		int num = Integer.valueOf(mTimeNumLabel.getText().toString());
		GlobalConfig.restTime = num;
		GlobalConfig.saveUserData(this.getActivity());
		this.getFragmentManager().popBackStack();
	}
	
	// adjusts the displayed rest time, kept between 15 and 120
	private void changeRestTime(int change) {
		int currentTime = Integer.valueOf(mTimeNumLabel.getText().toString());
		int newTime;
		// A step that would leave the range is clamped. For example, at REST_MAX a plus step gives
		// REST_MAX + 1, which is above the limit, so the label stays at REST_MAX; a minus step at
		// REST_MIN behaves the same way.
		if (currentTime + change < GlobalConfig.REST_MIN) {
			newTime = GlobalConfig.REST_MIN;
		} else if (currentTime + change > GlobalConfig.REST_MAX) {
			newTime = GlobalConfig.REST_MAX;
		} else {
			newTime = currentTime + change;
		}
		mTimeNumLabel.setText(newTime + "");
	}
}
