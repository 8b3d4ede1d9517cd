/*
 * Schedules the alarms that deliver broadcasts to OnAlarmReceiver. It sets a one-shot wakeup alarm
 * soon after the current uptime and an inexact repeating alarm every fifteen minutes after that.
 */
package info.meltanix.moontracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class MainReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager mgr = (AlarmManager)context
			.getSystemService(
				Context.ALARM_SERVICE
			);
		
		Intent alarmIntent=new Intent(
			context, 
			OnAlarmReceiver.class
		);
		// Request codes 11 and 1111 make the two PendingIntents distinct even though their intents
		// match, so setting the second does not replace the first.
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
			context, 
			11, 
			alarmIntent, 
			0
		);
		
		long start=SystemClock.elapsedRealtime();
		
		// The first alarm never fires before 160000 ms of uptime. For example, at 60000 ms it is
		// set to 160000, and at 600000 ms to 601000.
		if (start<160000) start=160000;
		else start+=1000;
		
		mgr.set(
			AlarmManager.ELAPSED_REALTIME_WAKEUP,
			start, 
			alarmPendingIntent
		);
		
		Intent repeatIntent=new Intent(
			context,
			OnAlarmReceiver.class
		);
		
		PendingIntent repeatPendingIntent=PendingIntent.getBroadcast(
			context, 
			1111, 
			repeatIntent, 
			0
		);
		
		mgr.setInexactRepeating(
			AlarmManager.ELAPSED_REALTIME,
			start+AlarmManager.INTERVAL_FIFTEEN_MINUTES, 
			AlarmManager.INTERVAL_FIFTEEN_MINUTES, 
			repeatPendingIntent
		);		
	}

}
