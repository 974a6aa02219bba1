package com.veltatia.workout.activities;

import android.os.Bundle;

import com.veltatia.workout.activities.base.BaseFragmentActivity;
import com.veltatia.workout.tablet.fragments.AboutFragment;

/**
 * The about screen. It hosts the about page that AboutFragment builds.
 */
public class AboutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager has already restored the page.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new AboutFragment()).commit();
		}
	}
}
