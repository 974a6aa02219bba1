package com.veltatia.workout;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog that EasyDialogs builds, showing the given message.
 */
public class CustomProgressBar extends ProgressDialog {

	public CustomProgressBar(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
