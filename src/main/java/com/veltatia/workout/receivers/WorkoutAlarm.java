package com.veltatia.workout.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.SplashActivity;

/**
 * WorkoutAlarm - Receiver called by the alarm used for daily reminder
 *
 * This is a receiver called when the alarm set by the app goes off
 * This will display a notification to the user and sets up the next alarm
 **/
public class WorkoutAlarm extends BroadcastReceiver 
{
	private NotificationManager mNotificationManager;
	/**
	 * PushReceiver uses the same ID, so each reminder replaces an earlier reminder or push
	 * notification instead of stacking.
	 */
	private int SIMPLE_NOTFICATION_ID = 144322132;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Resources res = context.getResources(); //Get Resources for localization
		
		String title = res.getString(R.string.alarm_title); //Title text to use
		String message = res.getString(R.string.alarm_message); //Body text to use
		
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); //Notification Manager
		
		// Tapping the notification opens the splash screen.
		PendingIntent myIntent = PendingIntent.getActivity(context, SIMPLE_NOTFICATION_ID, new Intent(context, SplashActivity.class), 0); //Pending Intent - opens the splash screen
		
        NotificationCompat.Builder notify = new NotificationCompat.Builder(context); //Builder for the notification
        notify.setTicker(title)
        .setContentTitle(title).setContentText(message)
        .setContentIntent(myIntent)
        .setSmallIcon(R.drawable.ic_launcher)//Small Icon for notification
        .setAutoCancel(true); //Dismiss the notification when it is tapped
		
        mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notify.build()); //Notify the notification

        // The alarm is set again each time it fires. Later reminders only come because of this
        // call.
        GlobalConfig.setReminderAlarm(context);
	}
}
