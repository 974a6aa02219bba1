package com.veltatia.workout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class EasyDialogs {
    /**
     * Creates a non-cancelable spinner dialog showing the given message.
     */
    public static Dialog createProgressDialog(Context context, String s) {
        CustomProgressBar loadingSpinner = new CustomProgressBar(context, s);
        loadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingSpinner.setMessage(s);
        // The back key cannot dismiss it, so the caller must dismiss it when the work ends.
        loadingSpinner.setCancelable(false);
        return loadingSpinner;
    }
    /**
     * Creates a cancelable spinner dialog showing the given message; the listener
     * is notified when the dialog is canceled.
     */
    public static Dialog createProgressDialog(Context context, String s, DialogInterface.OnCancelListener listener) {
    	ProgressDialog loadingSpinner = new ProgressDialog(context);
    	loadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	loadingSpinner.setMessage(s);
    	// Cancelable, so the back key can dismiss it; the listener then runs and should stop the
    	// pending work.
    	loadingSpinner.setCancelable(true);
    	loadingSpinner.setOnCancelListener(listener);
    	return loadingSpinner;
    }
}
