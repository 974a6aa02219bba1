/*
 * Shows a three-row reminder settings list and keeps GlobalConfig's shared reminder fields, the
 * row texts and the rows' enabled look in step as rows are tapped. Row 0 toggles reminders, and
 * row 1 switches between a 24-hour mode (hour and minute stored as -1) and a specific time. Row 2
 * opens a time picker whose result comes back through onTimeSet. Each change writes GlobalConfig
 * first, then rewrites the visible row views directly through getChildAt, treating child indexes
 * as row positions. onCreateView must run before any click or picker callback, since it creates
 * the list, the adapter and the Calendar they reuse.
 */
package com.veltatia.workout.fragments;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.MainMenuActivity;
import com.veltatia.workout.adapters.SettingsAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationSettingsFragment extends Fragment implements TimePickerDialog.OnTimeSetListener
{
	private ListView layout;

	/**
	 * Reused scratch Calendar: only its hour and minute are overwritten before formatting, so its
	 * date part stays whatever it was when onCreateView created it.
	 */
	private Calendar time;

	private SettingsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Without a parent container no view is built, and the fields stay null.
		if (container == null)
		{
			return null;
		}

		layout = (ListView) inflater
				.inflate(R.layout.settings, container, false);

		SettingsAdapter.SettingsListItems items = new SettingsAdapter.SettingsListItems();

		Resources res = getActivity().getResources();

		time = Calendar.getInstance();

		String notificationsEnabled;
		if (GlobalConfig.reminderEnabled)
			notificationsEnabled = res
					.getString(R.string.settings_notification_enabled);
		else
			notificationsEnabled = res
					.getString(R.string.settings_notifications_off);

		String notificationTime;
		// -1 marks 24-hour mode; any other hour is shown in 12-hour form, e.g. hour 18 and minute
		// 5 format as 06:05 followed by the locale's PM marker.
		if (GlobalConfig.reminderTimeHour == -1)
			notificationTime = res
					.getString(R.string.settings_notification_24_hours);
		else
		{
			time.set(Calendar.HOUR_OF_DAY, GlobalConfig.reminderTimeHour);
			time.set(Calendar.MINUTE, GlobalConfig.reminderTimeMinute);
			SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a");
			notificationTime = fmt.format(new Date(time.getTimeInMillis()));
		}

		// Insertion order fixes the row positions 0, 1 and 2 that the click switch,
		// setDisabledItem and every getChildAt call below rely on.
		items.add(res.getString(R.string.settings_notification_toggle),
				notificationsEnabled, SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_notification_time_toggle),
				notificationTime, SettingsAdapter.PLAIN);
		items.add(res.getString(R.string.settings_notification_time_set), "",
				SettingsAdapter.PLAIN);

		adapter = new SettingsAdapter(getActivity(), R.id.base_list_text, items);

		layout.setAdapter(adapter);

		// The adapter gets just one index: row 1 when reminders are off, row 2 in 24-hour mode,
		// and none from here otherwise.
		if (!GlobalConfig.reminderEnabled)
			((SettingsAdapter) layout.getAdapter()).setDisabledItem(1);
		else if (GlobalConfig.reminderTimeHour == -1)
			((SettingsAdapter) layout.getAdapter()).setDisabledItem(2);

		layout.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Rows 0 and 1 read the current GlobalConfig value to choose a branch, so each tap
				// moves to the opposite state.
				switch (position)
				{
				case 0:
					if (GlobalConfig.reminderEnabled)
					{
						disableNotifications();
					}
					else
					{
						enableNotifications();
					}
					break;
				case 1:
					if (GlobalConfig.reminderTimeHour == -1)
					{
						setToSpecificTime();
					}
					else
					{
						setTo24Hours();
					}
					break;
				case 2:
					TimePickerDialog dialog;

					// In 24-hour mode there is no stored time to show, so the picker opens at the
					// current time; the final false shows the picker in 12-hour form.
					if (GlobalConfig.reminderTimeHour == -1)
					{
						Calendar cal = Calendar.getInstance();
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						int min = cal.get(Calendar.MINUTE);

						dialog = new TimePickerDialog(getActivity(),
								R.style.Dialog_Themed,
								NotificationSettingsFragment.this, hour, min,
								false);
					}
					else
					{
						dialog = new TimePickerDialog(getActivity(),
								R.style.Dialog_Themed,
								NotificationSettingsFragment.this,
								GlobalConfig.reminderTimeHour,
								GlobalConfig.reminderTimeMinute, false);
					}

					dialog.show();

					break;
				}

				// Runs after every click, so row 1's in-memory hour and minute change is persisted
				// here; for row 2 it runs right after the dialog opens, before a time is picked,
				// and onTimeSet saves again.
				GlobalConfig.saveUserData(getActivity());
			}
		});

		return layout;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// A picked time also turns reminders on and leaves 24-hour mode, since the picker's hour
		// is 0 to 23 and never -1.
		GlobalConfig.setReminderInfo(true, hourOfDay, minute);

		GlobalConfig.saveUserData(getActivity());
		GlobalConfig.setReminderAlarm(getActivity());

		// Only row 1's second text is refreshed, formatted the same way as in onCreateView.
		TextView text = (TextView) layout.getChildAt(1).findViewById(
				R.id.base_list_text_second);

		String notificationTime;
		if (GlobalConfig.reminderTimeHour == -1)
			notificationTime = getResources().getString(
					R.string.settings_notification_24_hours);
		else
		{
			time.set(Calendar.HOUR_OF_DAY, GlobalConfig.reminderTimeHour);
			time.set(Calendar.MINUTE, GlobalConfig.reminderTimeMinute);
			SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a");
			notificationTime = fmt.format(new Date(time.getTimeInMillis()));
		}
		text.setText(notificationTime);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Lowers the static fragment count kept in MainMenuActivity by one each time this fragment
		// is destroyed.
		MainMenuActivity.numFragments--;
	}

	/**
	 * The arguments bundle stays empty; this fragment reads no arguments.
	 */
	public static NotificationSettingsFragment newInstance()
	{
		NotificationSettingsFragment frag = new NotificationSettingsFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	private void enableNotifications()
	{
		Resources res = getActivity().getResources();

		// Enabling always starts in 24-hour mode, with -1 for both hour and minute, and sets the
		// alarm 24 hours from now.
		GlobalConfig.setReminderInfo(true, -1, -1);
		GlobalConfig.setReminderAlarm(getActivity());

		View item = layout.getChildAt(0);
		TextView text = (TextView) item.findViewById(R.id.base_list_text_second);
		String notificationsEnabled = res
				.getString(R.string.settings_notification_enabled);
		text.setText(notificationsEnabled);

		TextView secondText = (TextView) layout.getChildAt(1).findViewById(
				R.id.base_list_text_second);
		String notificationTime = res
				.getString(R.string.settings_notification_24_hours);
		secondText.setText(notificationTime);

		// Row 2 becomes the disabled index because enabling starts in 24-hour mode, and row 1 gets
		// its normal text color back.
		enableItems(2, 1);
	}

	private void disableNotifications()
	{
		Resources res = getActivity().getResources();

		GlobalConfig.setReminderInfo(false, -1, -1);
		// The reminder already scheduled is cancelled.
		GlobalConfig.setReminderAlarm(getActivity());

		View item = layout.getChildAt(0);
		TextView text = (TextView) item.findViewById(R.id.base_list_text_second);
		String notificationsEnabled = res
				.getString(R.string.settings_notifications_off);
		text.setText(notificationsEnabled);

		TextView secondText = (TextView) layout.getChildAt(1).findViewById(
				R.id.base_list_text_second);
		String notificationTime = res
				.getString(R.string.settings_notifications_off);
		secondText.setText(notificationTime);

		// Row 1 becomes the adapter's disabled index, and rows 1 and 2 are both grayed, so only
		// row 0 looks active.
		disableItems(1, 1, 2);
	}

	private void setToSpecificTime()
	{
		Resources res = getActivity().getResources();

		// Setting 0 clears the -1 marker, so the row reads as specific-time mode; this method sets
		// no alarm, while onTimeSet does once a time is picked.
		GlobalConfig.reminderTimeHour = 0;
		GlobalConfig.reminderTimeMinute = 0;

		TextView text = (TextView) layout.getChildAt(1).findViewById(
				R.id.base_list_text_second);
		String notificationTime = res
				.getString(R.string.settings_notification_set_time);
		text.setText(notificationTime);

		// -1 matches none of the three row positions and is passed as the disabled index, while
		// row 2 gets its normal color back so a time can be picked.
		enableItems(-1, 2);
	}

	private void setTo24Hours()
	{
		Resources res = getActivity().getResources();

		GlobalConfig.reminderTimeHour = -1;
		GlobalConfig.reminderTimeMinute = -1;
		// The alarm is set again 24 hours from now.
		GlobalConfig.setReminderAlarm(getActivity());

		TextView text = (TextView) layout.getChildAt(1).findViewById(
				R.id.base_list_text_second);
		String notificationTime = res
				.getString(R.string.settings_notification_24_hours);
		text.setText(notificationTime);

		// Row 2 is disabled and grayed, since picking a time has no use in 24-hour mode.
		disableItems(2, 2);
	}

	/**
	 * Hands one index to the adapter's setDisabledItem and grays both texts of each child listed
	 * in startingItem; child indexes equal row positions only while the list shows its first row
	 * as child 0.
	 */
	public void disableItems(int disableItem, int... startingItem)
	{
		SettingsAdapter adapter = (SettingsAdapter) layout.getAdapter();

		adapter.setDisabledItem(disableItem);
		for (int j = 0; j < startingItem.length; j++)
		{
			View item = layout.getChildAt(startingItem[j]);
			TextView text = (TextView) item.findViewById(R.id.base_list_text);
			text.setTextColor(Color.GRAY);
			TextView secondText = (TextView) item
					.findViewById(R.id.base_list_text_second);
			secondText.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Passes one index to setDisabledItem, as disableItems does, and restores the platform's
	 * primary dark text color on both texts of each listed child row.
	 */
	public void enableItems(int disableItem, int... startingItem)
	{
		SettingsAdapter adapter = (SettingsAdapter) layout.getAdapter();

		adapter.setDisabledItem(disableItem);
		for (int j = 0; j < startingItem.length; j++)
		{
			View item = layout.getChildAt(startingItem[j]);
			TextView text = (TextView) item.findViewById(R.id.base_list_text);
			int color = getActivity().getResources().getColor(
					android.R.color.primary_text_dark);

			text.setTextColor(color);
			TextView secondText = (TextView) item
					.findViewById(R.id.base_list_text_second);
			secondText.setTextColor(color);
		}
	}
}
