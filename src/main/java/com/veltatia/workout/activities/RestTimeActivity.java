/*
 * Lets the user pick a rest time between GlobalConfig.REST_MIN and REST_MAX, starting from the
 * stored restTime. The close button writes the picked value back to GlobalConfig, saves the user
 * data and finishes the activity.
 */
package com.veltatia.workout.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;
import com.michaelnovakjr.numberpicker.NumberPicker;

public class RestTimeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rest_time);
		
		final NumberPicker num = (NumberPicker) findViewById(R.id.rest_picker);
		num.setRange(GlobalConfig.REST_MIN, GlobalConfig.REST_MAX);
		num.setCurrent(GlobalConfig.restTime);
		
		Button b = (Button) findViewById(R.id.rest_close);
		b.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalConfig.restTime = num.getCurrent();
				GlobalConfig.saveUserData(RestTimeActivity.this);
				finish();
			}
		});
	}
}
