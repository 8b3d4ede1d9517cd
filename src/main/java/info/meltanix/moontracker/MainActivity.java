/*
 * Shows a moon report for a chosen date and time at the user's location, and manages the ads, the
 * tracking toggle and a one-time rating prompt. Each time fragments resume, updateAll starts a
 * worker thread that resolves coordinates from preferences, a fresh fix or a dialog, then altitude
 * from an elevation web service or the stored value. Last, setTimes builds the styled text and
 * posts it to the UI thread. The date and time pickers change the shared defaultCalendar and rerun
 * setTimes. The worker and the location dialog share lat, lon and the volatile locationSelected
 * flag.
 */
package info.meltanix.moontracker;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.meltanix.core.cosmology.ZodiacDegree;
import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.LocaleEssentials;
import info.meltanix.core.essentials.LocaleEssentialsAndroid;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.ontology.Manifestation;
import info.meltanix.core.toolkit.Validator;
import info.meltanix.salahaware.suntime.SunTimesCalculator;
import info.meltanix.salahaware.time.TimeFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Activity behind the moon report screen; it also receives the result of LocationInputDialog
 * through onLocationSelected.
 */
public class MainActivity extends FragmentActivity implements LocationInputDialog.LocationInputDialogListener
{
	private PublisherAdView adView;
	private Calendar defaultCalendar;
	private TextView currentTime;
	private Button dateSelectionButton;
	private Button timeSelectionButton;
	private DialogFragment datePickerFragment;
	private DialogFragment timePickerFragment;
	/**
	 * Application context saved in onCreate so getAppContext can hand it out statically; it is
	 * null until the first onCreate runs.
	 */
	private static Context context;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Resume counter, mirrored under the "runCount" preference key; it gates the interstitial
	 * (above 3) and the rating prompt (exactly 7).
	 */
	private int runCount;
	private SunTimesCalculator timesCalculator;
	
	/**
	 * Set while a picker dialog is being created or shown, so a second tap doesn't open a
	 * duplicate.
	 */
	private boolean calendarShown = false;
	private boolean timeShown = false;
	/**
	 * Stay 0.0 until the worker in updateAll or onLocationSelected fills them.
	 */
	private double lat = 0.0;
	private double lon = 0.0;
	private double altitude;
	/**
	 * True when the default language constant is "tr"; it picks the Turkish labels in setTimes.
	 */
	private boolean tr = false;
	/**
	 * Volatile because the UI thread sets it in onLocationSelected while the updateAll worker
	 * polls it.
	 */
	private volatile boolean locationSelected = false;
	/**
	 * Set when getLastLocation stores a fresh fix, so getAltitude fetches again without waiting
	 * out its 30-minute interval.
	 */
	private boolean locationUpdate = false;
	
	//Admob part
	private InterstitialAd interstitial = null;
	// Holds the rate prompt until it is shown, or dropped when the activity is destroyed.
	private final Handler handler = new Handler();

	/**
	 * Runs on every return to the foreground, so the count, the report refresh and the rate check
	 * repeat each time.
	 */
	@Override
	public void onResumeFragments()
	{
		super.onResumeFragments();
		
		//If this device displays this app in Turkish...
		if(LocaleEssentials.LANGUAGE_DEFAULT.equals("tr"))
		{
			tr = true;
		}
		else
		{
			tr = false;
		}
		
		//Count runs (used for the interstitial ad and the rating prompt)
		runCount++;
		// commit writes synchronously, so the next onCreate reads the incremented value.
		editor.putInt("runCount", runCount);
		editor.commit();
		
		if(adView != null)
		{
			adView.resume();
		}
		
		// Recomputes the report off the UI thread; setTimes posts the finished text back.
		updateAll();
		
		//Rate app
		rateApp();
	}
	
	@Override
	protected void onPause()
	{
		if(adView != null)
		{
			adView.pause();
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		destroyAd();
		handler.removeCallbacksAndMessages(null);
		
		//Show Interstitial Ad
		if(runCount > 3 && interstitial != null && interstitial.isLoaded() && System.currentTimeMillis() - pref.getLong("InterstitialLastRun", 0) >= 1000 * 60 * 60 * 24)
		{
			// Reached only after more than three runs, with a loaded interstitial and at least
			// 86,400,000 ms (one day) since the stored last showing; the new time is saved first.
			editor.putLong("InterstitialLastRun", System.currentTimeMillis());
			editor.commit();
			interstitial.show();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Detaches the banner from its parent before destroying it, and does nothing when ads are off
	 * and adView is null.
	 */
	private void destroyAd()
	{
		if(adView != null)
		{
			ViewGroup viewGroup = (ViewGroup) adView.getParent();
			if(viewGroup != null)
			{
				viewGroup.removeView(adView);
			}
			adView.destroy();
		}
	}
	
	/**
	 * Writes nothing to the bundle and skips the superclass call, so nothing is saved for
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "UseSparseArrays", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{   
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

			// -1000 marks a failed lookup; the padding is cleared only when the id was found.
			int titleContainerId = -1000;
			try
			{
				// Reads the platform's internal title container id by reflection, because it isn't
				// part of the public R class.
				titleContainerId = (Integer)Class.forName("com.android.internal.R$id").getField("title_container").get(null);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(titleContainerId != -1000)
			{
				ViewGroup vg = (ViewGroup) getWindow().findViewById(titleContainerId);
				if(vg != null)
				{
					vg.setPadding(0, 0, 0, 0);
				}
			}
		}
		
		// Sets the system property that Joda-Time reads to choose its time zone provider, naming
		// the UTC-only provider.
		System.setProperty("org.joda.time.DateTimeZone.Provider", "org.joda.time.tz.UTCProvider");

		//First things first...
		context = getApplicationContext();
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		// Restored before onResumeFragments increments it, so the count carries over between
		// launches.
		runCount = pref.getInt("runCount", 0);
		currentTime =  (TextView) findViewById(R.id.CurrentTime);
		
		//Find Date Picker button, set text to current date
		dateSelectionButton = (Button) findViewById(R.id.DateSelectionButton);
		timeSelectionButton = (Button) findViewById(R.id.TimeSelectionButton);
		defaultCalendar = Calendar.getInstance();
		// Shows day, full month name from the default locale, and year; onDateSet builds the same
		// text after a change.
		dateSelectionButton.setText(defaultCalendar.get(Calendar.DAY_OF_MONTH) + " " +  new DateFormatSymbols().getMonths()[defaultCalendar.get(Calendar.MONTH)] + " " + defaultCalendar.get(Calendar.YEAR));
		// Spaces out the colon, so "14:05" becomes "14 : 05"; onTimeSet uses the same format.
		timeSelectionButton.setText(TimeFormatter.getTimeAsString(defaultCalendar).replace(":", " : "));
		
		//Checking Preferences----------------------------------------------------------------------------------------
		//Tracking state
		boolean tracking = pref.getBoolean("Tracking", true);
		ToggleButton tb = (ToggleButton)findViewById(R.id.TrackingToggle);
		tb.setChecked(tracking);
		if(tracking)
		{
			tb.setTextColor(Color.parseColor("#339933"));
		}
		else
		{
			tb.setTextColor(Color.parseColor("#C80000"));
		}
		
		((Button) findViewById(R.id.title_bar_website)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				intent.setData(Uri.parse("market://search?q=pub:samplepublisher"));
				
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e) {}
			}
		});
		
		((ImageButton) findViewById(R.id.title_icon)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				// Opens this app's own store page; if no activity handles the market scheme, the
				// exception is swallowed and nothing happens.
				intent.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
				
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e) {}
			}
		});
		
		//initialize AdMob, and create(or load) and empty Ad Banner	
		if(!SystemEssentialsAndroid.isAdFree(context))
		{
			// Ads are built only when the device isn't ad-free, so adView and interstitial stay
			// null otherwise; every later use checks for null.
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.DfpAD);
			
			//AdView
			
			// Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
			adView = new PublisherAdView(this);
			
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); //moontracker banner
			
			adView.setAdSizes(AdSize.SMART_BANNER);
			
			// Add the AdView to the view hierarchy. The view will have no size
			// until the ad is loaded.
			layout.addView(adView);
			// Create an ad request.
			
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		
			//InterstitialAd
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111"); //moontracker interstitial
			
			// Create ad request.
			AdRequest adRequest2 = new AdRequest.Builder().build();
			
			// Begin loading your interstitial.
			interstitial.loadAd(adRequest2);
		}
	}
	
	/**
	 * Click handler for the tracking toggle; it recolors the toggle, starts or stops the
	 * alarm-driven tracking, and saves the new state.
	 */
	public synchronized void onToggleClicked(View view)
	{
	    // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();
	    
	    //Update preference
	    SharedPreferences.Editor edit = pref.edit();
	    
	    if(on)
	    {
	    	((ToggleButton) view).setTextColor(Color.parseColor("#339933"));
	    	//Pause current History
	    	edit.putString("LastTitle", "");

	    	//Register actions with receiver
			Intent alarmIntent = new Intent(context, OnAlarmReceiver.class);
	    	// Request code 11 with flags 0 returns the same PendingIntent for repeated taps
	    	// instead of a new one.
	    	PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 11, alarmIntent, 0);
	    	AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    	// Triggers at the current elapsed time, so OnAlarmReceiver gets the broadcast almost
	    	// right away.
	    	alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), alarmPendingIntent);
	    }
	    else
	    {
	    	((ToggleButton) view).setTextColor(Color.parseColor("#C80000"));
	    	NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    	// Turning tracking off clears every notification this app has posted.
	    	nm.cancelAll();
	    }
	    
	    //Apply changes
	    edit.putBoolean("Tracking", on);
	    // apply saves in the background, unlike the commit calls elsewhere in this class.
	    edit.apply();
	}
	
	/**
	 * Builds the whole report from defaultCalendar, lat, lon and altitude, then hands the text to
	 * the UI thread; synchronized so the worker and the picker callbacks can't build it at the
	 * same time.
	 */
	private synchronized void setTimes()
	{
		//Cycle information-------------------------------------------------------------------------------
		timesCalculator = new SunTimesCalculator();
		// Turns the zone offset in milliseconds into hours, e.g. 10,800,000 / 3,600,000.0 = 3.0
		// for a UTC+3 zone at the selected moment.
		timesCalculator.init(defaultCalendar, lat, lon, TimeZone.getDefault().getOffset(defaultCalendar.getTimeInMillis()) / 3600000.0, altitude, context, false);
		
		//Get sunrise info;
		String[] st = timesCalculator.getSunrise().split(":");
		
		//If sunrise info has not passed, then proceed starting from 24 hours before the given time
		if(Integer.valueOf(st[0]) > defaultCalendar.get(Calendar.HOUR_OF_DAY) ||
			(Integer.valueOf(st[0]) == defaultCalendar.get(Calendar.HOUR_OF_DAY) && Integer.valueOf(st[1]) > defaultCalendar.get(Calendar.MINUTE)))
		{
			// Sunrise from getSunrise is split on ":" into hour and minute; with sunrise at 06:40
			// and a selected 05:15, 6 > 5, so the calculator is set up again for the day before.
			Calendar previousDay = (Calendar) defaultCalendar.clone();
			previousDay.add(Calendar.DAY_OF_YEAR, -1);

			// The offset is still taken at the selected moment, not at the earlier day.
			timesCalculator.init(previousDay, lat, lon, TimeZone.getDefault().getOffset(defaultCalendar.getTimeInMillis()) / 3600000.0, altitude, context, true);
		}
		
		// Labels are bold spans from Html.fromHtml; values are appended as plain text and blocks
		// are split by blank lines.
		final SpannableStringBuilder sb = new SpannableStringBuilder();
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Hicri Tarih: " : "Hijri Date: ") + "</b>"));
		sb.append(timesCalculator.getIslamicDateWithYear(context));
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Yaş: " : "Age: ") + "</b>"));
		String age = timesCalculator.getAge();

		if(tr)
		{
			// Plurals are replaced before singulars; otherwise "hours" would become "saats".
			age = age.replace("hours", "saat")
				     .replace("hour", "saat")
				     .replace("minutes", "dakika")
				     .replace("minute", "dakika")
				     .replace("days", "gün")
				     .replace("day", "gün");
		}

		sb.append(age);
		sb.append("\n\n");

		sb.append(Html.fromHtml("<b>" + (tr ? "Evre: " : "Phase: ") + "</b>"));
		// The cast truncates, so a phase of 187.9 shows as 187°.
		sb.append(getResources().getString(timesCalculator.getName()) + " (" + (int)timesCalculator.getPhaseDegree() + "°" + ")");
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Aydınlanma: " : "Illumination: ") + "</b>"));
		// The Turkish label puts the percent sign first, e.g. "%87" against "87%".
		sb.append(tr ? "%" + (int)Math.round(timesCalculator.getIllumination()) : (int)Math.round(timesCalculator.getIllumination()) + "%");
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Uzaklık: " : "Distance: ") + "</b>"));
		double d = timesCalculator.getMoon().moonDistance();
		// Buckets the distance in steps of 3872 km; for d = 384000, (384000 − 363104) / 3872 ≈
		// 5.40, which rounds to 5 and gives Moderate.
		int n = (int) Math.round((d - 363104) / 3872);
		String distanceClass;

		switch(n) 
		{
			case 0: distanceClass = getString(R.string.Closest); break;
			case 1: distanceClass = getString(R.string.VeryClose); break;
			case 2: distanceClass = getString(R.string.VeryClose); break;
			case 3: distanceClass = getString(R.string.Close); break;
			case 4: distanceClass = getString(R.string.Close); break;
			case 5: distanceClass = getString(R.string.Moderate); break;
			case 6: distanceClass = getString(R.string.Far); break;
			case 7: distanceClass = getString(R.string.Far); break;
			case 8: distanceClass = getString(R.string.VeryFar); break;
			case 9: distanceClass = getString(R.string.VeryFar); break;
			case 10: distanceClass = getString(R.string.Farthest); break;
			case 11: distanceClass = getString(R.string.Farthest); break;
			case 12: distanceClass = getString(R.string.Farthest); break;
			case 13: distanceClass = getString(R.string.Farthest); break;
			// Negative buckets or those above 13 fall back to the Closest label.
			default: distanceClass = getString(R.string.Closest); break;
		}
		
		sb.append(distanceClass + " (");
		sb.append(Math.round(d) + " km)");
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Ay Menzili: " : "Lunar Mansion: ") + "</b>"));
		// The mansion is shown out of 28 and, just below, used as a 1-based index into
		// Manifestation.
		sb.append(timesCalculator.getMansion() + "/28");
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b><u>" + (tr ? "Ezoterik İlişkilendirmeler" : "Esoteric Associations") + "</u></b>"));
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Zodyak Konumu: " : "Zodiac Position: ") + "</b>"));
		sb.append(new ZodiacDegree(timesCalculator.getPhaseDegree()).toZodiacString());
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Çakra: " : "Chakra: ") + "</b>"));
		sb.append(String.valueOf(timesCalculator.getChakra()));
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Mazharı: " : "Manifestation: ") + "</b>"));
		sb.append(Manifestation.values()[timesCalculator.getMansion()-1].toString()); 
		sb.append("\n\n");
		
		sb.append(Html.fromHtml("<b>" + (tr ? "Tarot Arketipi: " : "Tarot Archetype: ") + "</b>"));
		// The tarot archetype is 1-based too, so 1 picks the first entry of the string array.
		sb.append(getResources().getStringArray(R.array.TarotArchetypes)[timesCalculator.getTarotArchetype()-1]);
		sb.append("\n");
		
		// setTimes runs on the worker or inside the picker callbacks, so the TextView is updated
		// on the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				//Print the results
				currentTime.setText(sb);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Returning false keeps the options menu from being displayed, even though onCreateOptionsMenu
	 * inflates it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		//Hide menu
		return false;
	}
	
	/**
	 * Returns the stored application context, or null before any onCreate.
	 */
	public static Context getAppContext()
	{
		return context;
	}
	
	/**
	 * Click handler for the date button; the fragment is created once, reused on later taps, and
	 * not shown while calendarShown is set.
	 */
	public synchronized void showDatePickerDialog(View v)
	{
		//Make sure more than one of those can't be executed at the same time...
		if(!calendarShown)
		{
			if(datePickerFragment == null)
			{
				datePickerFragment = new DatePickerFragment();
			}
			// Retained so the same fragment instance survives configuration changes.
			datePickerFragment.setRetainInstance(true);
			datePickerFragment.show(getSupportFragmentManager(), "datePicker");
		}
	}
	
	public synchronized void showTimePickerDialog(View v)
	{
		//Make sure more than one of those can't be executed at the same time...
		if(!timeShown)
		{
			if(timePickerFragment == null)
			{
				timePickerFragment = new TimePickerFragment();
			}
			timePickerFragment.setRetainInstance(true);
			timePickerFragment.show(getSupportFragmentManager(), "timePicker");
		}
	}
	
	/**
	 * Non-static inner class, so it reads and writes the activity's defaultCalendar and flags
	 * directly.
	 */
	public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onStop()
		{
			super.onStop();
			
			// Clears the flag whenever the dialog stops, including when it is dismissed without a
			// date.
			calendarShown = false;
		}
		
		@SuppressLint("ValidFragment")
		@SuppressWarnings("deprecation")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Set before the dialog exists, so a quick second tap sees it.
			calendarShown = true;
			
			//Use current date as the default date in the picker
			int year = defaultCalendar.get(Calendar.YEAR);
			int month = defaultCalendar.get(Calendar.MONTH);
			int day = defaultCalendar.get(Calendar.DAY_OF_MONTH);

			//Create a new instance of DatePickerDialog and return it
			DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
			
			//Limit the earliest selectable date
			if( SystemEssentialsAndroid.ANDROID_API_CODE >= Build.VERSION_CODES.HONEYCOMB )
			{	
				// setMinDate is only present from API 11 (Honeycomb), so older devices get no
				// lower limit.
				dpd.getDatePicker().setMinDate(-62167195440000L);
			}
			
			return dpd;
		}

		/**
		 * The picker's zero-based month matches Calendar.MONTH, so the values go straight into
		 * defaultCalendar; the time of day is kept.
		 */
		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			//Update the default Calendar
			defaultCalendar.set(year, month, day);
			
			//Update the displayed information
			setTimes();
			
			// Refreshes the button on the UI thread and also clears the flag there.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					dateSelectionButton.setText(defaultCalendar.get(Calendar.DAY_OF_MONTH) + " " +  new DateFormatSymbols().getMonths()[defaultCalendar.get(Calendar.MONTH)] + " " + defaultCalendar.get(Calendar.YEAR));
					calendarShown = false;
				}
			});
		}
	}

	/**
	 * Same pattern as the date picker, but for hour and minute in 24-hour mode.
	 */
	@SuppressLint("ValidFragment")
	public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
	{
		@Override
		public void onStop()
		{
			super.onStop();
			
			timeShown = false;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Guards against a second time dialog while this one is open.
			timeShown = true;
			
			//Use current time as the default time in the picker
			int hours = defaultCalendar.get(Calendar.HOUR_OF_DAY);
			int minutes = defaultCalendar.get(Calendar.MINUTE);

			//Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hours, minutes, true);
		}

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			//Update the default Calendar
			defaultCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			// Only hour and minute change; the date and seconds are kept.
			defaultCalendar.set(Calendar.MINUTE, minute);
			
			//Update the displayed information
			setTimes();
			
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					timeSelectionButton.setText(TimeFormatter.getTimeAsString(defaultCalendar).replace(":", " : "));
					timeShown = false;
				}
			});
		}
	}

	/**
	 * Returns {latitude, longitude}: the stored pair when both are set, otherwise a fresh fix,
	 * otherwise the 0.111 marker pair that updateAll checks.
	 */
	private double[] getLastLocation()
	{
		double latitude = Double.parseDouble(pref.getString("Latitude", "0.111"));
		double longitude = Double.parseDouble(pref.getString("Longitude", "0.111"));
		
		// 0.111 is the default when no value is stored; if either coordinate still has it, a new
		// fix is tried.
		if(latitude != 0.111 && longitude != 0.111)
		{
			return(new double[] {latitude, longitude});
		}
		else
		{
			// A fix is kept only if it is present, valid and not the null location by Validator's
			// checks.
			Location l = LocaleEssentialsAndroid.getLocation(context, 30 * 60 * 1000, true, false, false);
			if(l != null && Validator.isValidLocation(l.getLatitude(), l.getLongitude()) && !Validator.isNullLocation(l.getLatitude(), l.getLongitude()))
			{
				editor.putString("Latitude", String.valueOf(l.getLatitude()));
				editor.putString("Longitude", String.valueOf(l.getLongitude()));
				editor.commit();
				// Tells getAltitude that the place changed, so it fetches elevation again.
				locationUpdate = true;
				
				return(new double[] {l.getLatitude(), l.getLongitude()});
			}
			else
			{
				// Returns the stored values, possibly the 0.111 markers, so the caller can prompt
				// for a place.
				return(new double[] {latitude, longitude});
			}
		}
	}
	
	/**
	 * Runs on the worker thread because it may make a blocking HTTP request; it returns the
	 * fetched elevation or the stored "Altitude" value.
	 */
	private double getAltitude(double latitude, double longitude)
	{
		double result;
		// The request time is saved as "LastAltitudeUpdate" only if a valid elevation comes back.
		long cur = System.currentTimeMillis();
				
		//It's been 30 mins since last update (or since fresh install)
		if(IOEssentials.gotInternetConnection()
				&& (locationUpdate || cur - Long.parseLong(pref.getString("LastAltitudeUpdate", "0")) >= 30 * 60 * 1000))
		{
			//Assume the worst
			result = -500;
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			// Asks the elevation service for XML at the given coordinates.
			String url = "http://maps.googleapis.com/maps/api/elevation/xml?locations=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&sensor=true";
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response;
			
			try
			{
				response = httpClient.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();
				
				if(entity != null)
				{
					StringBuilder respStr = new StringBuilder();
					InputStream instream = entity.getContent();
					int r;
					
					// Reads the body a byte at a time and casts each byte to a char, so only
					// single-byte text survives intact.
					while((r = instream.read()) != -1)
					{
						respStr.append((char) r);
					}
					
					String tagOpen = "<elevation>";
					String tagClose = "</elevation>";
					
					// Without an elevation tag, result stays at -500 and is handled by the
					// validity check below.
					if(respStr.indexOf(tagOpen) != -1)
					{
						int start = respStr.indexOf(tagOpen) + tagOpen.length();
						int end = respStr.indexOf(tagClose);
						// Takes the text between the first opening tag and the first closing tag.
						String value = respStr.substring(start, end);
						
						result = Double.parseDouble(value);	
					}
					
					instream.close();
				}
			}
			catch(ClientProtocolException e)
			{
				// On a protocol or I/O failure the stored altitude is returned right away; the
				// finally block still shuts the connection down.
				result = Double.parseDouble(pref.getString("Altitude", "0.111"));
				return(result);
			}
			catch (IOException e)
			{
				result = Double.parseDouble(pref.getString("Altitude", "0.111"));
				return(result);
			}
			finally
			{
				// Closes the connection, and with it the response stream, on every path.
				httpClient.getConnectionManager().shutdown();
			}
			
			// An invalid reading, including the -500 start value if Validator rejects it, falls
			// back to the stored altitude and doesn't move the update time.
			if(!Validator.isValidAltitude(result))
			{
				result = Double.parseDouble(pref.getString("Altitude", "0.111"));
			}
			else
			{
				//Update "LastAltitudeUpdate" with the time corresponding with this successful update.
				SharedPreferences.Editor edit = pref.edit();
				// Saved only after a valid reading, so a failed fetch is retried on the next run.
				edit.putString("LastAltitudeUpdate", String.valueOf(cur));
				edit.commit();
			}
			
		}
		else
		{
			// Without internet, or within 30 minutes (1,800,000 ms) of the last update with no new
			// location, the stored value is reused.
			result = Double.parseDouble(pref.getString("Altitude", "0.111"));
		}
		
		return(result);
	}
	
	/**
	 * Starts a worker that resolves location and altitude, saves them, and calls setTimes; the
	 * worker can block, so it never runs on the UI thread.
	 */
	private void updateAll()
	{
		//Using a new Thread, this avoids blocking the UI
		(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				double[] loc = getLastLocation();
				
				lat = loc[0];
				lon = loc[1];
				
				// Both coordinates equal to the 0.111 marker means no place is known, so the user
				// is asked for one.
				if(lat == 0.111 && lon == 0.111)
				{
					if(IOEssentials.gotInternetConnection())
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// An empty or missing list of allowed location providers sends the
								// user to the location settings instead of the dialog.
								String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
								if(locationProviders == null || locationProviders.equals(""))
								{
									Toast.makeText(MainActivity.this, getResources().getString(R.string.LocationNotEnabled), Toast.LENGTH_LONG).show();
									startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
								else
								{
									//Select location (using a dialogue)
									DialogFragment dialog = new LocationInputDialog();
									// The dialog reports back through onLocationSelected, which
									// releases the wait below.
									dialog.show(getSupportFragmentManager(), "locationSelection");
								}
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(MainActivity.this, getResources().getString(R.string.NoLocation), Toast.LENGTH_LONG).show();
							}
						});
						// Without internet there is no way to get a place, so the activity closes
						// after the toast.
						finish();
						// The worker ends here, as no place will be selected.
						return;
					}
				}
				else
				{
					// A known place needs no dialog, so the wait below is skipped.
					locationSelected = true;
				}
				
				// Polls every 500 ms until onLocationSelected sets the flag.
				while(!locationSelected)
				{
					SystemClock.sleep(500);
				}
				
				altitude = getAltitude(lat, lon);
				
				//Update runCount and store altitude in SharedPreferences
				int runCount = pref.getInt("RunCount", 1);
				
				// These locals hide the fields of the same names; "RunCount" is a separate key
				// from the "runCount" counter written in onResumeFragments.
				SharedPreferences.Editor editor = pref.edit();
				
				editor.putString("Altitude", String.valueOf(altitude));
				editor.putInt("RunCount", runCount + 1);
				//If it's a fresh install, initialize the core app scheduler (MainReceiver)
				if(pref.getBoolean("FreshInstall", true))
				{
					// Cleared in the same edit, so the MainReceiver broadcast goes out only on the
					// first completed run.
					editor.putBoolean("FreshInstall", false);
					sendBroadcast(new Intent(MainActivity.this, MainReceiver.class));
				}
				editor.commit();
				
				// Last step: builds and shows the report from the values gathered above.
				setTimes();
			}
		})).start();
	}

	/**
	 * Dialog callback on the UI thread; coordinates are taken only if Validator accepts them.
	 */
	@Override
	public void onLocationSelected(DialogFragment dialog)
	{
		double latC = ((LocationInputDialog)dialog).lat;
		double lonC = ((LocationInputDialog)dialog).lon;
		
		// Rejected input leaves lat and lon as they were, the 0.111 markers in the first-run case.
		if(!Validator.isNullLocation(latC, lonC) && Validator.isValidLocation(latC, lonC))
		{
			lat = latC;
			lon = lonC;

			//And store the new information for future reference
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("Latitude", String.valueOf(lat));
			edit.putString("Longitude", String.valueOf(lon));
			edit.commit();
		}
		
		// Set in every case, so the waiting worker always continues, with or without a new place.
		locationSelected = true;
	}
	
	/**
	 * Schedules the rating dialog 3.5 s after resume, only when runCount is exactly 7, so it
	 * appears on that one run.
	 */
	private void rateApp()
	{
		if(runCount == 7)
		{
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run() 
				{
					AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
								   .setMessage(getResources().getString(R.string.RATEAPP)) 
					               .setIcon(android.R.drawable.ic_dialog_info)
					               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
					               {
					                   public void onClick(DialogInterface dialog, int whichButton) 
					                   {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											
											intent.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
											
											try
											{
												startActivity(intent);
											}
											catch(ActivityNotFoundException e) {}
					                   }
					               })
					               .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
					               {
					                   public void onClick(DialogInterface dialog, int whichButton)
					                   {
					                   }
					               })
					    		   .show();
					
					//Center the text of the AlertDialog
					TextView message = (TextView)dialog.findViewById(android.R.id.message);
					// The builder's show has already run, so the message view exists and can be
					// centered.
					message.setGravity(Gravity.CENTER);

					// Shows the dialog again only if it isn't already on screen.
					if( (dialog != null) && (!dialog.isShowing()) )
					{
						dialog.show();
					}
				}
			}, 3500);
		}
	}
}
