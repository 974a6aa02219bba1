/*
 * Shows the changelog layout with a close button that ends the timed analytics event started in
 * onCreate and finishes the screen.
 */
package com.veltatia.workout.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;
import com.flurry.android.FlurryAgent;

/* Changelog listing.
 */
public class ChangelogActivity extends BaseActivity 
{	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.changelog);
        
        // Started as a timed event so the reading time is logged; only the close button's handler
        // ends it.
        FlurryAgent.logEvent("Reading changelog text", true);
        
        TextView view = (TextView)findViewById(R.id.changelog_text);
        
        Button b = (Button)findViewById(R.id.changelog_close);
        b.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			FlurryAgent.endTimedEvent("Reading changelog text");
    			finish();
    		}
        });        
    }
}
