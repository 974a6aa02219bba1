/*
 * Shows a screen with an HTML message and up to three buttons, each labelled from an intent extra,
 * and reports the user's choice through the static callback. The negative button is always shown,
 * but the positive and neutral buttons are hidden when their extra is absent. Each button and the
 * back key call the matching callback method once, clear the callback and close the activity.
 */
package com.veltatia.workout.tablet.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;

public class DialogActivity extends BaseActivity
{
	/**
	 * Receives the user's choice. At most one method runs per dialog, because every handler sets
	 * the callback to null right after calling it.
	 */
	public interface IDialogCallback
	{
		void onNegative();
		
		void onPositive();
		
		void onNeutral();
	}
	
	public static final String EXTRA_TEXT = "Text";
	public static final String EXTRA_BUTTON_NEGATIVE = "B1";
	public static final String EXTRA_BUTTON_POSITIVE = "B2";
	public static final String EXTRA_BUTTON_NEUTRAL = "B3";
	
	/**
	 * Static, so the caller sets it before starting the activity. It is reset after the first
	 * choice so that a later dialog does not reuse it.
	 */
	public static IDialogCallback callback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);

        final String message = getIntent().getStringExtra(EXTRA_TEXT);
        final String negative = getIntent().getStringExtra(EXTRA_BUTTON_NEGATIVE);
        final String positive = getIntent().getStringExtra(EXTRA_BUTTON_POSITIVE);
        final String neutral = getIntent().getStringExtra(EXTRA_BUTTON_NEUTRAL);
        
        final TextView view = (TextView) findViewById(R.id.dialog_text);
        view.setText(Html.fromHtml(message));
        // LinkMovementMethod makes links in the HTML message clickable.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        
        Button button = (Button) findViewById(R.id.dialog_1);
        button.setText(negative);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public void onClick(View v) 
			{
				if (callback != null)
				{
					callback.onNegative();
					callback = null;
				}
            	finish();
			}
        });
        
        button = (Button) findViewById(R.id.dialog_2);
        // When the positive extra is missing, GONE removes the button from the layout so it takes
        // no space.
        if (positive == null)
        {
        	button.setVisibility(View.GONE);
        }
        else
        {
	        button.setText(positive);
	        button.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					if (callback != null)
					{
						callback.onPositive();
						callback = null;
					}
	            	finish();
				}
			});
        }
        
        button = (Button) findViewById(R.id.dialog_3);
        if (neutral == null)
        {
        	button.setVisibility(View.GONE);
        }
        else
        {
	        button.setText(neutral);
	        button.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					if (callback != null)
					{
						callback.onNeutral();
						callback = null;
					}
					finish();
				}
			});
        }
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) {
	            // Back counts as a negative answer before the key is passed on to default
	            // handling.
	            case KeyEvent.KEYCODE_BACK:
	            	if (callback != null)
					{
						callback.onNegative();
						callback = null;
					}
	                return super.onKeyDown(keyCode, event);
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
