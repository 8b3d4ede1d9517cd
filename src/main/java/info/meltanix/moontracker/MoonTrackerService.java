/*
 * Runs one background update per alarm. It shows a persistent notification with the moon's name,
 * illumination percentage, mansion, Islamic date and moon age for the device's location.
 * doWakefulWork fixes the location, the altitude and the times, then loads the last shown title,
 * message and version code from shared preferences. It re-arms the alarm that OnAlarmReceiver
 * turns into the next run, and posts a notification only when something shown has changed. A
 * watchdog thread stops the service if a run is still busy after 50 seconds, using the volatile
 * context and run fields it shares with the worker.
 */
package info.meltanix.moontracker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.LocaleEssentialsAndroid;
import info.meltanix.core.essentials.MathEssentials;
import info.meltanix.core.toolkit.Validator;
import info.meltanix.salahaware.suntime.SunTimesCalculator;
import info.meltanix.salahaware.time.TimeFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MoonTrackerService extends WakefulIntentService
{
	private SunTimesCalculator timesCalculator;

	private double latitude;
	private double longitude;
	private double altitude;

	private NotificationManager notificationManager;
	private Calendar currentCalendar;

	private int hours;
	private int minutes;
	private int seconds;

	private String currentTitle;
	private String currentMessage;
	private int currentIcon;

	private String lastMessage;
	private String lastTitle;
	private int lastVersion = 0;
	private int version = 0;

	private volatile Context context;
	// Counts the runs, so that a watchdog left from an earlier run ends without stopping this one.
	private volatile int run = 0;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private boolean locationUpdate = false;

	public MoonTrackerService()
	{
		super("MoonTrackerService");
	}

	@Override
	protected void doWakefulWork(Intent intent)
	{
		pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		// Returning here sets no alarm, so no further run is scheduled by this service while
		// tracking is off.
		if (!pref.getBoolean("Tracking", true))
			return;

		context = this.getApplicationContext();
		editor = pref.edit();
		final int thisRun = ++run;

		// Stop the service if the work has not finished within 50 seconds
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The watchdog checks every 500 ms for up to 50000 ms. context doubles as the
				// "work finished" flag, so every return below sets it to null, letting the
				// watchdog end without calling stopSelf, as does a later run starting.
				int counter = 50000;

				while ( context != null && run == thisRun && counter > 0 )
				{
					SystemClock.sleep(500);

					counter -= 500;
				}

				if ( context != null && run == thisRun )
				{
					stopSelf();
				}
			}
		}).start();

		// Also sets locationUpdate when a fresh fix was stored, which getAltitude reads next.
		double loc[] = getLastLocation();

		latitude = loc[0];
		longitude = loc[1];

		// 0.111 marks that no location is known yet
		if ( latitude == 0.111 && longitude == 0.111 )
		{
			// Clears the flag the watchdog polls; no alarm is set on this path either.
			context = null;

			return;
		}

		// Must follow getLastLocation, because both the coordinates and locationUpdate feed the
		// altitude lookup.
		altitude = getAltitude(latitude, longitude);

		try
		{
			// On NameNotFoundException, version keeps its previous value (0 on a new instance).
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
		}

		setTimes();

		// Reads the stored version with the current version as default, so a first run does not
		// count as a version change on its own.
		loadState();

		notificationManager = (NotificationManager) MoonTrackerService.this.getSystemService(Context.NOTIFICATION_SERVICE);

		long toNextTime = timesCalculator.getMillisLeftToNextTime(TimeFormatter.getTimeAsString2(hours, minutes, seconds));

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent cancelIntent = new Intent(context, OnAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 1, cancelIntent, 0);
		// Cancels any pending alarm with the same request code 1 before arming a new one, so only
		// one is outstanding.
		mgr.cancel(pi);

		pi.cancel();

		Intent setIntent = new Intent(context, OnAlarmReceiver.class);
		pi = PendingIntent.getBroadcast(context, 1, setIntent, 0);
		// Adds 90000 - 63000 = 27000 ms past the next time; with toNextTime = 3,600,000 the alarm
		// fires 3,627,000 ms of elapsed time from now.
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + toNextTime + 90000 - 63000, pi);

		String lang = Locale.getDefault().getLanguage();

		currentTitle = this.getResources().getString(timesCalculator.getName());

		// Turkish puts the percent sign first, giving "%75", while other languages give "75%".
		if ( lang.equals("tr") )
			currentTitle += " | %" + (int) Math.round(timesCalculator.getIllumination()) + " | " + timesCalculator.getMansion() + ".";
		else
			currentTitle += " | " + (int) Math.round(timesCalculator.getIllumination()) + "%" + " | " + timesCalculator.getMansion() + ".";

		currentIcon = timesCalculator.getIcon();

		String moonAge = timesCalculator.getAge();

        if ( lang.equals("tr") )
        {
        	// The plural forms are replaced before the singular ones, or "hours" would become
        	// "saats".
        	moonAge = moonAge.replace("hours", "saat").replace("hour", "saat").replace("minutes", "dakika").replace("minute", "dakika").replace("days", "gün").replace("day", "gün");
        }

		// Keeps only the text before the first comma of the Islamic date.
		currentMessage = timesCalculator.getIslamicDateWithYear(context).split(",")[0] + " " + " (" + moonAge + ")";

		// Posts when under 180 s have passed since boot, when the version or title changed, when
		// nothing is stored yet, or when the second space-separated token of the message differs.
		if ( SystemClock.elapsedRealtime() < 180000 || version != lastVersion || lastMessage == null || lastMessage.equals("") || lastTitle == null || lastTitle.equals("") || !currentTitle.equals(lastTitle) || (lastMessage.split(" ").length > 1 && !currentMessage.split(" ")[1].equals(lastMessage.split(" ")[1])) )
		{
			sendNotification();
		}

		// Also commits LastAltitudeUpdate, which getAltitude left pending in the editor.
		saveState();

		currentCalendar = null;
		context = null;
		notificationManager = null;
		timesCalculator = null;
	}

	private void setTimes()
	{
		timesCalculator = new SunTimesCalculator();
		currentCalendar = Calendar.getInstance();

		// Offset in hours: 10,800,000 ms / 3.6E06 = 3.0.
		timesCalculator.init(currentCalendar, latitude, longitude, TimeZone.getDefault().getOffset(currentCalendar.getTimeInMillis()) / 3.6E06, altitude, context, false);

		String[] st = timesCalculator.getSunrise().split(":");

		// Before today's sunrise the calculation uses the previous day; with sunrise "06:30" at
		// 05:10, 6 > 5 moves the calendar back one day.
		if ( Integer.valueOf(st[0]) > currentCalendar.get(Calendar.HOUR_OF_DAY) || ( Integer.valueOf(st[0]) == currentCalendar.get(Calendar.HOUR_OF_DAY) && Integer.valueOf(st[1]) > currentCalendar.get(Calendar.MINUTE) ) )
		{
			currentCalendar.add(Calendar.DAY_OF_YEAR, -1);

			timesCalculator.init(currentCalendar, latitude, longitude, TimeZone.getDefault().getOffset(currentCalendar.getTimeInMillis()) / 3.6E06, altitude, context, true);
		}

		// Only the date moved back, so these still hold the current time of day.
		hours = currentCalendar.get(Calendar.HOUR_OF_DAY);
		minutes = currentCalendar.get(Calendar.MINUTE);
		seconds = currentCalendar.get(Calendar.SECOND);
	}

	private void sendNotification()
	{
		Intent intent = new Intent(this, MainActivity.class);

		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Request code 2 together with a matching intent lets this lookup find the PendingIntent
		// from the previous notification.
		PendingIntent pIntent = PendingIntent.getActivity(this, 2, intent, 0);

		// notify below gets its id from MathEssentials.newRandom() rather than a fixed id, so
		// earlier notifications are cleared here instead of being replaced.
		notificationManager.cancelAll();

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pIntent);

		pIntent.cancel();

		SystemClock.sleep(3000);

		Intent launchIntent = new Intent(this, MainActivity.class);

		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pIntent = PendingIntent.getActivity(this, 2, launchIntent, 0);

		NotificationCompat.Builder noti = new NotificationCompat.Builder(this).setOngoing(true).setContentIntent(pIntent);
		noti.setSmallIcon(currentIcon);
		noti.setContentTitle(currentTitle);
		noti.setContentText(currentMessage);

		Notification n = noti.build();
		n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		notificationManager.notify(MathEssentials.newRandom(), n);
	}

	private double[] getLastLocation()
	{
		double loc[];

		// Asks LocaleEssentialsAndroid.getLocation for a location, passing 30 minutes as 1,800,000
		// ms.
		Location l = LocaleEssentialsAndroid.getLocation(context, 30 * 60 * 1000, true);

		if ( l != null && Validator.isValidLocation(l.getLatitude(), l.getLongitude()) && !Validator.isNullLocation(l.getLatitude(), l.getLongitude()) )
		{
			// Stored as strings and committed at once, so runs without a fix fall back to these
			// values.
			editor.putString("Latitude", String.valueOf(l.getLatitude()));
			editor.putString("Longitude", String.valueOf(l.getLongitude()));
			editor.commit();

			locationUpdate = true;
			loc = new double[] { l.getLatitude(), l.getLongitude() };
		}
		else
			loc = new double[] { Double.parseDouble(pref.getString("Latitude", "0.111")), Double.parseDouble(pref.getString("Longitude", "0.111")) };

		return loc;
	}

	private void loadState()
	{
		lastVersion = pref.getInt("VersionCode", version);
		lastMessage = pref.getString("LastMessage", "");
		lastTitle = pref.getString("LastTitle", "");
	}

	private void saveState()
	{
		editor.putString("LastMessage", currentMessage);
		editor.putString("LastTitle", currentTitle);

		editor.putString("Altitude", String.valueOf(altitude));
		editor.putInt("VersionCode", version);

		editor.commit();
	}

	/**
	 * Uses the stored altitude (0.111 if none) when offline, or when the location did not change
	 * and the last lookup is under 30 minutes old.
	 */
	private double getAltitude(double latitude, double longitude)
	{
		double result;

		long cur = System.currentTimeMillis();

		if ( !IOEssentials.gotInternetConnection() || ( !locationUpdate && cur - Long.parseLong(pref.getString("LastAltitudeUpdate", "0")) < 30 * 60 * 1000 ) )
		{
			// 30 * 60 * 1000 = 1,800,000 ms between lookups while the location is unchanged.
			result = Double.parseDouble(pref.getString("Altitude", "0.111"));

			return result;
		}

		// Stays -500.0 when the response has no <elevation> tag, and then goes through
		// isValidAltitude like any parsed value.
		result = -500.0;

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		String url = "http://maps.googleapis.com/maps/api/elevation/xml?locations=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&sensor=true";
		HttpGet httpGet = new HttpGet(url);

		try
		{
			HttpResponse response = httpClient.execute(httpGet, localContext);

			HttpEntity entity = response.getEntity();

			if ( entity != null )
			{
				StringBuilder respStr = new StringBuilder();

				InputStream instream = entity.getContent();
				int r = 0;

				while ( (r = instream.read()) != -1 )
				{
					// Each byte read becomes one char.
					respStr.append((char) r);
				}

				String tagOpen = "<elevation>";
				String tagClose = "</elevation>";

				if ( respStr.indexOf(tagOpen) != -1 )
				{
					int start = respStr.indexOf(tagOpen) + tagOpen.length();
					int end = respStr.indexOf(tagClose);
					// For "<elevation>123.4</elevation>", this yields "123.4", which parses to
					// 123.4.
					String value = respStr.substring(start, end);
					result = Double.parseDouble(value);
				}

				instream.close();
			}
		}
		catch (ClientProtocolException e)
		{
			result = Double.parseDouble(pref.getString("Altitude", "0.111"));

			return result;
		}
		catch (IOException e)
		{
			result = Double.parseDouble(pref.getString("Altitude", "0.111"));

			return result;
		}
		finally
		{
			// Closes the connection, and with it the response stream, on every path.
			httpClient.getConnectionManager().shutdown();
		}

		if ( !Validator.isValidAltitude(result) )
		{
			result = Double.parseDouble(pref.getString("Altitude", "0.111"));
		}
		else
			editor.putString("LastAltitudeUpdate", String.valueOf(cur));

		return result;
	}
}
