/*
 * Base activity that ties a Flurry analytics session and a Kiip session to onStart and onStop. Any
 * Kiip poptart returned by starting a session, ending one or saving a moment through kiipMoment
 * goes to onPoptart. onPoptart shows it through a KiipFragmentCompat added with no container under
 * a fixed tag. onCreate must run before any callback, because it sets that fragment field.
 */
package com.veltatia.workout.activities.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String KIIP_TAG = "kiip_fragment_tag";
	private KiipFragmentCompat mKiipFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager has already restored the tagged fragment, so it is
		// looked up here; adding it again would leave two Kiip fragments.
		if (savedInstanceState != null) {
			mKiipFragment = (KiipFragmentCompat) getSupportFragmentManager()
					.findFragmentByTag(KIIP_TAG);
		} else {
			mKiipFragment = new KiipFragmentCompat();
			getSupportFragmentManager().beginTransaction()
					.add(mKiipFragment, KIIP_TAG).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		Kiip.getInstance().startSession(new Kiip.Callback() {
			@Override
			public void onFailed(Kiip manager, Exception exception) {
			}

			@Override
			public void onFinished(Kiip manager, Poptart poptart) {
				BaseFragmentActivity.this.onPoptart(poptart);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Kiip.getInstance().endSession(new Kiip.Callback() {
			@Override
			public void onFailed(Kiip manager, Exception exception) {
			}

			@Override
			public void onFinished(Kiip manager, Poptart poptart) {
				BaseFragmentActivity.this.onPoptart(poptart);
			}
		});
	}

	/**
	 * Shows the poptart through the Kiip fragment kept as a field.
	 */
	public void onPoptart(Poptart poptart) {
		// A null poptart means Kiip has nothing to show. Every onFailed callback does nothing, so
		// failures never reach this method.
		if (poptart != null) {
			mKiipFragment.showPoptart(poptart);
		}
	}

	/**
	 * Saves a Kiip moment and shows the resulting poptart.
	 * 
	 * @param moment
	 *            the id of the moment to save
	 */
	public void kiipMoment(String moment) {
		Kiip.getInstance().saveMoment(moment, new Kiip.Callback() {

			@Override
			public void onFinished(Kiip manager, Poptart poptart) {
				BaseFragmentActivity.this.onPoptart(poptart);
			}

			@Override
			public void onFailed(Kiip manager, Exception exception) {

			}
		});
	}

}
