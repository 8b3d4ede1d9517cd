/*
 * Receives the alarm MoonTrackerService schedules and starts that service's next run through
 * WakefulIntentService.sendWakefulWork.
 */
package info.meltanix.moontracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class OnAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		WakefulIntentService.sendWakefulWork(context, MoonTrackerService.class);
	}
}
