package com.veltatia.workout.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltatia.workout.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Row i is described by index i of the three parallel lists in SettingsListItems.
 */
public class SettingsAdapter extends ArrayAdapter<String> {
	public static final byte PLAIN = 0;
	public static final byte CHECKBOX = 1;
	private SettingsListItems items;
	private int positionDisabled = -1;

	public SettingsAdapter(Context context, int textViewResourceId,
			SettingsListItems items) {
		super(context, textViewResourceId, items.settingsList);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is never reused. No gray colour or
		// hidden view carries over from an earlier row.
		View rowView = inflater.inflate(R.layout.base_list, parent, false);
		// Sets up the name of the string
		// And decides whether or not to show the checkbox listed
		TextView tv = (TextView) rowView.findViewById(R.id.base_list_text);
		tv.setText(items.settingsList.get(position));

		// -1 means nothing is disabled. Otherwise every row at or after positionDisabled is
		// grayed, matching isEnabled.
		if (position >= positionDisabled && positionDisabled != -1) {
			tv.setTextColor(Color.GRAY);
		}

		if (items.settingsTypes.get(position) == SettingsAdapter.PLAIN) {
			CheckBox cb = (CheckBox) rowView
					.findViewById(R.id.base_list_checkbox);
			// INVISIBLE keeps the checkbox's space, so plain rows line up with checkbox rows.
			cb.setVisibility(CheckBox.INVISIBLE);
		}

		TextView second = (TextView) rowView
				.findViewById(R.id.base_list_text_second);
		// A null or empty second text removes the second line entirely.
		if (items.settingsSecondItem.get(position) == null
				|| items.settingsSecondItem.get(position).equals(""))
			second.setVisibility(TextView.GONE);
		else
			second.setText(items.settingsSecondItem.get(position));
		if (position >= positionDisabled && positionDisabled != -1)
			second.setTextColor(Color.GRAY);

		return rowView;

	}

	/**
	 * The three lists must stay the same length, and add keeps them aligned.
	 */
	public static class SettingsListItems {
		public ArrayList<String> settingsList = new ArrayList<String>();
		public ArrayList<String> settingsSecondItem = new ArrayList<String>();
		public ArrayList<Byte> settingsTypes = new ArrayList<Byte>();

		public void add(String item, String second, Byte type) {
			settingsList.add(item);
			settingsSecondItem.add(second);
			settingsTypes.add(type);
		}

		/**
		 * Sorts the rows by settingsList, moving each row's second item and type with it. Rows
		 * with equal texts keep their order.
		 */
		public void sort() {
			for (int i = 1; i < settingsList.size(); i++) {
				for (int j = i; j > 0 && settingsList.get(j - 1).compareTo(settingsList.get(j)) > 0; j--) {
					Collections.swap(settingsList, j, j - 1);
					Collections.swap(settingsSecondItem, j, j - 1);
					Collections.swap(settingsTypes, j, j - 1);
				}
			}
		}
	}

	// All items greater than or equal to this number are disabled.
	@Override
	public boolean isEnabled(int position) {
		if (positionDisabled == -1)
			return true;
		else if (position < positionDisabled)
			return true;
		else
			return false;
	}

	// Can disable all settings items greater than or equal to spot
	public void setDisabledItem(int pos) {
		// Pass -1 to enable all rows. isEnabled changes at once, but colours change only when
		// getView runs again.
		positionDisabled = pos;
	}

}
