// Stand-in for me.kiip.sdk.KiipFragmentCompat of the Kiip rewards SDK (Kiip's reward service
// can't be reached here): the headless support Fragment that shows poptarts. showPoptart shows a
// Toast naming the moment; a poptart given while the fragment is not attached to an activity is
// kept and shown when the fragment resumes.
package me.kiip.sdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class KiipFragmentCompat extends Fragment {
	private Poptart mPending;

	public KiipFragmentCompat() {
	}

	public void showPoptart(Poptart poptart) {
		if (poptart == null) {
			return;
		}
		FragmentActivity activity = getActivity();
		if (activity == null) {
			mPending = poptart;
			return;
		}
		Toast.makeText(activity, "Kiip reward for moment " + poptart.momentId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPending != null) {
			Poptart poptart = mPending;
			mPending = null;
			showPoptart(poptart);
		}
	}
}
