package com.veltatia.workout;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.veltatia.workout.activities.HomeActivity;
import com.veltatia.workout.activities.MainMenuActivity;
import com.veltatia.workout.activities.SettingsActivity;
import com.veltatia.workout.activities.SplashActivity;
import com.veltatia.workout.fragments.FacebookSettingsFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of playing Android: Robolectric's own shadows fake TabActivity, TabHost and
 * TabSpec and keep getParent() in a field of their own. These let the real classes run, so intent
 * tabs start their activities inside the TabActivity as Android does. Tests on the host extend it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealParentActivity.class, HostShadows.RealActivityGroup.class,
		HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.NoSdkSandbox.class })
public abstract class HostShadows {

	/** Robolectric keeps the app's static fields from test to test: a new install starts anew. */
	@Before
	public void newInstall() {
		GlobalConfig.day = 1;
		GlobalConfig.restTime = 60;
		GlobalConfig.firstTimeOpen = true;
		GlobalConfig.comment = false;
		GlobalConfig.ttsNotified = false;
		GlobalConfig.ttsLocale = -1;
		GlobalConfig.finishedRoutine = false;
		GlobalConfig.routineStartDate = -1;
		GlobalConfig.routineLastDate = -1;
		GlobalConfig.routineConsecutiveDays = 0;
		GlobalConfig.routineStartDay = 1;
		GlobalConfig.routineHistory = new ArrayList<String>();
		GlobalConfig.reminderEnabled = true;
		GlobalConfig.reminderTimeHour = -1;
		GlobalConfig.reminderTimeMinute = -1;
		GlobalConfig.facebookID = null;
		GlobalConfig.facebookName = null;
		GlobalConfig.facebookEmail = null;
		GlobalConfig.facebookFriends = null;
		GlobalConfig.isOnFaceBook = false;
		GlobalConfig.exitCount = 1;
		GlobalConfig.billingObserver = new WorkoutBillingObserver();
		HomeActivity.Instance = null;
		MainMenuActivity.numFragments = 0;
		HomeActivity.historyShowing = HomeActivity.friendsShowing = HomeActivity.showFacebook = false;
		SettingsActivity.switchToFaceSettings = SettingsActivity.switchToVoiceSettings = false;
		com.veltatia.workout.tablet.activities.SettingsActivity.switchToFaceSettings = false;
		com.veltatia.workout.tablet.activities.SettingsActivity.switchToVoiceSettings = false;
		FacebookSettingsFragment.facebooking = false;
		com.veltatia.workout.tablet.fragments.FacebookSettingsFragment.facebooking = false;
		Session.clearTestUsers();
	}

	/** Launches SplashActivity as the launcher does, then shows each activity started from it. */
	protected Activity startApp(Class<? extends Activity> until) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity shown = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		while (!until.isInstance(shown)) {
			shown = next();
		}
		return shown;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A user's progress row in the backend, as the app saves it. */
	protected static ParseObject status(String fbid, String name, int day) throws ParseException {
		ParseObject row = new ParseObject("Status");
		row.put("FBID", fbid);
		row.put("Name", name);
		row.put("Day", day);
		row.save();
		return row;
	}

	/** The device without a network. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Shows the activity started last of those not yet shown, or null when none was started. */
	@SuppressWarnings("unchecked")
	protected Activity next() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
			Activity shown = Robolectric.buildActivity(type, started).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return shown;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** SDK 35 asks this while launching; Robolectric can't answer it. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
