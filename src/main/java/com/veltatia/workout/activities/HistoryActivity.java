/*
 * Lists the GlobalConfig.routineHistory entries separated by blank lines, or a no-history message
 * when the list is null or empty. It reuses the friends screen's view ids and hides the invite
 * button. onDestroy resets HomeActivity.historyShowing.
 */
package com.veltatia.workout.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;
import com.flurry.android.FlurryAgent;

/* History.
 */
public class HistoryActivity extends BaseActivity  
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.history);
        
        // This timed event ends only when the close button is pressed.
        FlurryAgent.logEvent("Reading history", true);
        
        TextView t = (TextView)findViewById(R.id.friends_text);
        
        String message = "";
        
        if (GlobalConfig.routineHistory == null || GlobalConfig.routineHistory.size() == 0)
        {
        	message = getResources().getString(R.string.history_none);
        }
        else
        {
        	for (String s : GlobalConfig.routineHistory)
        		message += s + "\n\n";
        }

        t.setText(message);        
        
        Button b = (Button)findViewById(R.id.friends_close);
        b.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			FlurryAgent.endTimedEvent("Reading history");
    			finish();
    		}
        });        

        Button b1 = (Button)findViewById(R.id.friends_invite);
        b1.setVisibility(View.GONE);
	}
    
    @Override
    public void onDestroy()
    {    	
    	super.onDestroy();
    
    	HomeActivity.historyShowing = false;
    }
}
