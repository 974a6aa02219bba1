/*
 * Lets the user pick a day from 1 to totalDays - 1 and, when the close button is pressed, passes
 * the picked value to a static callback set by the caller before this screen starts, then
 * finishes.
 */
package com.veltatia.workout.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;
import com.michaelnovakjr.numberpicker.NumberPicker;

public class SetDayActivity extends BaseActivity {
	
	/**
	 * Static, so it is shared by all instances; when null the picked day is dropped and the screen
	 * just closes.
	 */
	public static ISetDayCallback callback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_day);
		
		final NumberPicker num = (NumberPicker)findViewById(R.id.rest_picker);
		// With totalDays of 30, the picker offers 1 through 29 and starts at 1.
		num.setRange(1, GlobalConfig.totalDays-1);
		num.setCurrent(1);

		Button b = (Button)this.findViewById(R.id.rest_close);
		b.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(callback != null) {
					callback.setDay(num.getCurrent());
				}
				finish();
			}
		});
	}
	
	public interface ISetDayCallback {
		public void setDay(int day);
	}
}
