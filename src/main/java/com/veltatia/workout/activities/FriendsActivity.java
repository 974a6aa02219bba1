/*
 * Shows the names in GlobalConfig.facebookFriends, one per paragraph, with a close button and an
 * invite button. Both buttons finish the screen; invite first sets HomeActivity.showFacebook. Only
 * the close button ends the timed analytics event begun in onCreate, and onDestroy resets
 * HomeActivity.friendsShowing.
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

/* Facebook friends list, plus Facebook management.
 */
public class FriendsActivity extends BaseActivity 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.friends_status);
        
        FlurryAgent.logEvent("Checking friends progress", true);
        
        TextView t = (TextView)findViewById(R.id.friends_text);        
        
        String message = "";
        
        // A null list shows a login prompt, while an empty list gets its own message.
        if (GlobalConfig.facebookFriends == null)
        {
        	message = getResources().getString(R.string.friends_login);
        }
        else
        {
        	if (GlobalConfig.facebookFriends.size() == 0)
        	{
        		message = getResources().getString(R.string.friends_none);
        	}
        	else
        	{
        		for (String s : GlobalConfig.facebookFriends)
        		{
        			// Each name is followed by a blank line.
        			message += s + "\n\n";
        		}
        	}
        }

        t.setText(message);
              
        Button b = (Button)findViewById(R.id.friends_close);
        b.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			FlurryAgent.endTimedEvent("Checking friends progress");
    			finish();
    		}
        });        
        
        Button b1 = (Button)findViewById(R.id.friends_invite);
        b1.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			HomeActivity.showFacebook = true;
    			finish();
    		}
        }); 
	}
    
    @Override
    public void onDestroy()
    {    	
    	super.onDestroy();
    
    	HomeActivity.friendsShowing = false;
    }
}
