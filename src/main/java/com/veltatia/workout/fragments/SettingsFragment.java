/*
 * Shows the main settings list of seven rows and dispatches each tap by its row position. Some
 * rows start other activities (set day, rest time, about, the store), while the Facebook,
 * notification and voice rows ask the hosting SettingsActivity to show its own screens. Results
 * from the set-day screen and the upgrade dialog come back through static callback fields on
 * SetDayActivity and DialogActivity, which are assigned before those screens open.
 */
package com.veltatia.workout.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.AboutActivity;
import com.veltatia.workout.activities.ChangelogActivity;
import com.veltatia.workout.activities.DialogActivity;
import com.veltatia.workout.activities.RestTimeActivity;
import com.veltatia.workout.activities.SetDayActivity;
import com.veltatia.workout.activities.SettingsActivity;
import com.veltatia.workout.activities.SplashActivity;
import com.veltatia.workout.adapters.SettingsAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;

public class SettingsFragment extends Fragment
{
	private ListView layout;

	private static final int DIALOG_CHANGELOG = 1;
	private static final int FACEBOOK_LOGGED = 2;

	private SettingsAdapter adapter;

	private boolean notificationsExpanded = false;
	private int notificationHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// No view is built without a parent container, and layout stays null.
		if (container == null)
		{
			return null;
		}

		layout = (ListView) inflater
				.inflate(R.layout.settings, container, false);

		Resources res = getActivity().getResources();

		String notificationsEnabled;
		if (GlobalConfig.reminderEnabled)
			notificationsEnabled = res
					.getString(R.string.settings_notification_enabled);
		else
			notificationsEnabled = res
					.getString(R.string.settings_notifications_off);

		// The other_seconds format string receives the rest time as text, e.g. a restTime of 30 is
		// inserted as "30".
		String restTime = String.format(
				res.getString(R.string.other_seconds),
				String.valueOf(GlobalConfig.restTime));

		SettingsAdapter.SettingsListItems items = new SettingsAdapter.SettingsListItems();

		// The order of these adds sets the row positions 0 to 6 that the switch below and the
		// index 4 in onResume depend on; inserting a row shifts every later case.
		items.add(res.getString(R.string.settings_set_day), "", SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_facebook_top_label), "",
				SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_notification_button),
				notificationsEnabled, SettingsAdapter.PLAIN);

		items.add(res.getString(R.string.settings_rate), "", SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_rest_time), restTime,
				SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_voice_guide), "", SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_about), "", SettingsAdapter.PLAIN);

		adapter = new SettingsAdapter(getActivity(), R.id.base_list_text, items);

		layout.setAdapter(adapter);

		layout.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				switch (position)
				{
				case 0:
					startNewSession();
					break;
				case 1:
					facebookSettings();
					break;
				case 2:
					notificatonSettings();
					break;
				case 3:
					rateTheApp();
					break;
				case 4:
					setRestTime();
					break;
				case 5:
					voiceGuidance();
					break;
				case 6:
					about();
					break;
				}
			}
		});

		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Refreshes the rest-time row on returning from RestTimeActivity. Child indexes count from
		// the first visible row, and getChildAt returns null while row 4 has no view laid out, hence
		// the check.
		View v = layout.getChildAt(4 - layout.getFirstVisiblePosition());
		if (v != null)
		{
			TextView t = (TextView) v.findViewById(R.id.base_list_text_second);
			t.setText(String.format(getActivity().getResources().getString(
					R.string.other_seconds),
					String.valueOf(GlobalConfig.restTime)));
		}
	}

	public final static int CODE_SET_DAY = 0;

	private void startNewSession()
	{
		// The callback goes into a static field before SetDayActivity starts, so that activity can
		// reach it; it calls getActivity() on this fragment, so it needs the fragment still
		// attached when it runs.
		SetDayActivity.callback = new SetDayActivity.ISetDayCallback()
		{

			@Override
			public void setDay(int num)
			{
				FlurryAgent.logEvent("Day manually changed");

				// Any positive num becomes the current day and anything else falls back to day 1,
				// e.g. 0 or -3 both give day 1.
				if (num > 0)
				{
					GlobalConfig.day = num;
				}
				else if (num <= 0)
				{
					GlobalConfig.day = 1;
				}
				else if (num > GlobalConfig.totalDays)
				{
					GlobalConfig.day = GlobalConfig.totalDays;
				}

				// The routine restarts from now: start time in milliseconds, the requested day
				// exactly as passed, zero consecutive days and an empty history, all saved before
				// the app restarts.
				GlobalConfig.routineStartDate = new Date().getTime();
				GlobalConfig.routineStartDay = num;
				GlobalConfig.routineConsecutiveDays = 0;
				GlobalConfig.routineHistory = new ArrayList<>();

				GlobalConfig.saveUserData(getActivity());

				// go back to the splash screen activty to restart app
				getActivity().finish();
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				startActivity(intent);
			}
		};

		startActivity(new Intent(getActivity(), SetDayActivity.class));
	}

	private void facebookSettings()
	{
		// The cast requires the host to be SettingsActivity; under any other host it throws
		// ClassCastException, and the notification and voice rows work the same way.
		SettingsActivity act = (SettingsActivity) getActivity();
		act.showFacebookSettings();
	}

	private void notificatonSettings()
	{
		SettingsActivity act = (SettingsActivity) getActivity();
		act.showNotificationSettings();
	}

	private void rateTheApp()
	{
		FlurryAgent.logEvent("App rated from settings menu");

		// A market: URI asks an installed store app to open its page for this package id.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse("market://details?id=com.veltatia.workout"));
		try
		{
			startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e)
		{
			// No store app handles market links: the store's web page opens instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalConfig.APP_LINK)));
		}
	}

	private void setRestTime()
	{
		startActivity(new Intent(getActivity(), RestTimeActivity.class));
	}

	private void about()
	{
		FlurryAgent.logEvent("Enter about page from settings");

		startActivity(new Intent(getActivity(), AboutActivity.class));
	}

	private void voiceGuidance()
	{
		SettingsActivity act = (SettingsActivity) getActivity();
		act.showVoiceSettings();
	}

	private void changelog()
	{
		startActivity(new Intent(getActivity(), ChangelogActivity.class));
	}

	/**
	 * Sets the dialog callback before showing the dialog; only the negative choice acts, finishing
	 * the host and restarting at SplashActivity, while the positive and neutral choices do
	 * nothing.
	 */
	public void proPurchased()
	{
		DialogActivity.callback = new DialogActivity.IDialogCallback()
		{

			@Override
			public void onPositive()
			{

			}

			@Override
			public void onNegative()
			{
				getActivity().finish();
				startActivity(new Intent(getActivity(), SplashActivity.class));
			}

			@Override
			public void onNeutral()
			{

			}

		};

		GlobalConfig.showDialog(getActivity(), getResources().getString(
				R.string.settings_reset_upgrade_done), getResources()
				.getString(R.string.other_close));
	}
}
