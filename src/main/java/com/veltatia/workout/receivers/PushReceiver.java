package com.veltatia.workout.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushReceiver - Receiver to display push notifications
 *
 * Any pushed text to the user is sent to this receiver to make a notification
 * There is the ability to send a link and a message in the notification
 **/
public class PushReceiver extends BroadcastReceiver 
{
	/**
	 * WorkoutAlarm uses the same ID, so a push notification replaces a shown reminder and the
	 * other way round. It is also the PendingIntent request code.
	 */
	private int SIMPLE_NOTFICATION_ID = 144322132;

	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); //get NotificationManager
		Resources res = context.getResources(); //Get Resources for localization
	    try 
	    {

            String action = intent.getAction();
            // The extras must hold com.parse.Data as a JSON string. A parse failure is caught
            // below and no notification is shown.
            String channel = intent.getExtras().getString("com.parse.Channel");
            final JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
            
            GlobalConfig.log("got action " + action + " on channel " + channel + " with:");
            Iterator<String> itr = json.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                GlobalConfig.log("..." + key + " => " + json.getString(key));
            }
            
            //Get the URL from the JSON Object 
            String URL = json.getString("data");
            // The "data" key is required. Without it a JSONException skips the notification.
            // "message" is optional and falls back to a default string.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(URL));
	    			    
			PendingIntent pendIntent = PendingIntent.getActivity(context, SIMPLE_NOTFICATION_ID, i, 0); //Pending Intent for the tapping of the notification

			String title = res.getString(R.string.app_name); //The app name is used as the title

			String message; //Message to display in the notification body
			try{
				message = json.getString("message"); //Get the message if it exists, otherwise set it to a string
			}catch(JSONException e){
				message = res.getString(R.string.other_notification_link);
			}
					        		
	        //Build the notification to display
	        NotificationCompat.Builder not = new NotificationCompat.Builder(context);
	        not.setTicker(message)
	        .setContentIntent(pendIntent)
	        .setAutoCancel(true)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentTitle(title)
	        .setContentText(message);
	        
	        Notification notify = not.build();

	        manager.notify(SIMPLE_NOTFICATION_ID, notify); //Notify the notification
	        
    	} 
	    catch (JSONException e) 
	    {
	    	GlobalConfig.log("JSON EXP "+ e.getMessage());
	    }
	}
}
