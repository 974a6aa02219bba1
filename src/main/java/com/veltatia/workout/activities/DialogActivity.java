/*
 * Shows an HTML message with up to three buttons, whose labels come from the starting intent, and
 * reports the user's choice through the static callback, which callers set before starting the
 * activity. Each button, and the back key as negative, calls its callback method, clears the field
 * so no later tap can fire it again, and closes the screen.
 */
package com.veltatia.workout.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;

/* Custom dialog with listener for button events.
 */
public class DialogActivity extends BaseActivity
{
	public static final String EXTRA_TEXT = "Text";
	public static final String EXTRA_BUTTON_NEGATIVE = "B1";
	public static final String EXTRA_BUTTON_POSITIVE = "B2";
	public static final String EXTRA_BUTTON_NEUTRAL = "B3";

	/**
	 * Static, so it is shared by every instance and stays set until a button or the back key
	 * clears it.
	 */
	public static IDialogCallback callback = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog);
        
        String text = this.getIntent().getStringExtra(EXTRA_TEXT);
        String button1 = this.getIntent().getStringExtra(EXTRA_BUTTON_NEGATIVE);
        String button2 = this.getIntent().getStringExtra(EXTRA_BUTTON_POSITIVE);
        String button3 = this.getIntent().getStringExtra(EXTRA_BUTTON_NEUTRAL);
        
        TextView t = (TextView)findViewById(R.id.dialog_text);
        // LinkMovementMethod makes links in the HTML text clickable.
        t.setText(Html.fromHtml(text));
        t.setMovementMethod(LinkMovementMethod.getInstance());
        
        Button b = (Button)findViewById(R.id.dialog_1);
        b.setText(button1);    
        b.setOnClickListener(new View.OnClickListener() 
        {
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
        Button b1 = (Button)findViewById(R.id.dialog_2);
        // A missing positive or neutral extra hides that button; the negative button is always
        // shown.
        if (button2 == null) b1.setVisibility(View.GONE);
        else
        {
        	b1.setText(button2);    
	        b1.setOnClickListener(new View.OnClickListener() 
	        {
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
        
        b1 = (Button)findViewById(R.id.dialog_3);
        if (button3 == null) b1.setVisibility(View.GONE);
        else
        {
	        b1.setText(button3);   
	        b1.setOnClickListener(new View.OnClickListener() 
	        {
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
    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	    	      
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
			// Back counts as negative; the default key handling then runs as usual.
			if (callback != null)
			{
				callback.onNegative();
				callback = null;
			}
	    }	    		
	
		return super.onKeyDown(keyCode, event);
	}
	
	/* Callback interface.
	 */
	public interface IDialogCallback
	{
		public void onNegative();
		public void onPositive();
		public void onNeutral();
	}
}
