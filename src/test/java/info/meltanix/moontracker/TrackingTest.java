package info.meltanix.moontracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.ToggleButton;

import info.meltanix.salahaware.suntime.SunTimesCalculator;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import mapsstandin.MapsStandIn;

/** Background tracking: the scheduler, the alarms, the wakeful service and its notification. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	private final Context context = AppHarness.context();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void standIn() throws Exception {
		MapsStandIn.start();
	}

	/**
	 * Finds the alarm by its PendingIntent's request code and checks that it targets
	 * OnAlarmReceiver. It returns null when there is none, so a missing alarm fails at the
	 * caller's next field access.
	 */
	private ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
			if (shadowOf(a.operation).getRequestCode() == requestCode) {
				assertEquals(OnAlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
				return a;
			}
		return null;
	}

	/**
	 * Calls doWakefulWork directly on the test thread, so no wake lock is taken or released around
	 * it, and the intent carries no extras.
	 */
	private void runService() {
		Robolectric.buildService(MoonTrackerService.class).create().get().doWakefulWork(new Intent());
	}

	@Test
	public void firstRunAndBootScheduleBothAlarms() throws Exception {
		AppHarness.storePlace(41.0082, 28.9784);
		AppHarness.report(AppHarness.launch().get());
		// Request code 11 is a one-shot alarm (interval 0), while 1111 repeats every 900000 ms,
		// which is 15 minutes.
		assertEquals(0, alarm(11).interval);
		assertEquals(900000, alarm(1111).interval);
		assertFalse(AppHarness.prefs().getBoolean("FreshInstall", true));

		// Every alarm is cancelled first, so any alarm found afterwards was set by the boot
		// handling.
		shadowOf(alarms).getScheduledAlarms().forEach(a -> alarms.cancel(a.operation));
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Alarm 11 wakes the device. Alarm 1111 uses ELAPSED_REALTIME, which does not wake it and
		// fires when the device is next awake.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm(11).type);
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm(1111).type);
	}

	@Test
	public void alarmStartsTheServiceUnderAWakeLock() throws Exception {
		// From the launcher, south of the equator, to the notification.
		AppHarness.storePlace(-33.8688, 151.2093);
		AppHarness.report(AppHarness.launch().get());
		// Sending alarm 11's PendingIntent by hand stands in for the alarm going off. Idling the
		// looper lets the receiver run and start the service.
		alarm(11).operation.send();
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MoonTrackerService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The lock is taken before the service runs, and the finally block around doWakefulWork
		// releases it.
		assertTrue(lock.isHeld());

		Robolectric.buildService(MoonTrackerService.class, started).create().startCommand(0, 1);
		// The release happens after the work is done, so the test polls until the lock is free
		// before it counts notifications.
		assertTrue(AppHarness.await(() -> !lock.isHeld()));
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void servicePostsTheMoonNotificationAndRearmsItsAlarm() throws Exception {
		AppHarness.storePlace(41.0082, 28.9784);
		runService();

		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		String title = n.extras.getString(Notification.EXTRA_TITLE), text = n.extras.getString(Notification.EXTRA_TEXT);
		// For example "Waxing Crescent | 23% | 5.": the phase name, a percentage, then a number
		// with a trailing period.
		assertTrue(title, title.matches("[A-Za-z ]+ \\| \\d+% \\| \\d+\\."));
		assertTrue(text, text.matches("[A-Za-z-]+ \\d+  \\(\\d+ days?, \\d+ hours?, \\d+ minutes?\\)"));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(title, AppHarness.prefs().getString("LastTitle", null));
		assertEquals(text, AppHarness.prefs().getString("LastMessage", null));
		assertEquals("39.0", AppHarness.prefs().getString("Altitude", null));
		// Alarm 1 is set in the future, ready for the next run.
		assertTrue(alarm(1).triggerAtTime > SystemClock.elapsedRealtime());

		// Past the first three minutes after boot, a run with nothing changed posts nothing new.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		runService();
		// assertSame, not assertEquals: the very same Notification object must still be posted, so
		// the second run replaced nothing.
		assertSame(n, shadowOf(notifications).getAllNotifications().get(0));
	}

	@Test
	public void serviceDoesNothingWithTrackingOffOrNoPlace() {
		// The first run has no stored place, and the second has a place but tracking off; neither
		// run may post or schedule anything.
		runService();
		AppHarness.storePlace(41.0082, 28.9784);
		AppHarness.prefs().edit().putBoolean("Tracking", false).commit();
		runService();

		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void phaseIconIsMirroredSouthOfTheEquator() {
		// 8 January 2024: a waning crescent.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.set(2024, Calendar.JANUARY, 8, 12, 0, 0);
		SunTimesCalculator north = new SunTimesCalculator(), south = new SunTimesCalculator();
		// The zone offset is 0 to match the UTC calendar. c was set without clear, so it keeps the
		// current milliseconds, which is too small a difference to change the phase.
		north.init(c, 41.0082, 28.9784, 0, 0.111, context, false);
		south.init(c, -33.8688, 151.2093, 0, 0.111, context, false);

		assertEquals(R.drawable.waning_crescent, north.getIcon());
		// South of the equator the lit side of the moon appears on the other side, so the same
		// waning phase shows the waxing-crescent picture.
		assertEquals(R.drawable.waxing_crescent, south.getIcon());
	}

	@Test
	public void trackingToggleSwitchesOffAndOn() throws Exception {
		AppHarness.storePlace(41.0082, 28.9784);
		runService();
		MainActivity activity = AppHarness.launch().get();
		AppHarness.report(activity);
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.TrackingToggle);

		toggle.performClick();
		// Switching off turns the text red (#C80000), stores Tracking as false and removes the
		// notification.
		assertEquals(Color.parseColor("#C80000"), toggle.getCurrentTextColor());
		assertFalse(AppHarness.prefs().getBoolean("Tracking", true));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Alarms are cancelled again so that alarm 11 below must come from switching on.
		shadowOf(alarms).getScheduledAlarms().forEach(a -> alarms.cancel(a.operation));
		toggle.performClick();
		assertEquals(Color.parseColor("#339933"), toggle.getCurrentTextColor());
		assertTrue(AppHarness.prefs().getBoolean("Tracking", false));
		// Switching on empties the stored title, and alarm 11 is due now or already past, so it
		// fires at once.
		assertEquals("", AppHarness.prefs().getString("LastTitle", null));
		assertTrue(alarm(11).triggerAtTime <= SystemClock.elapsedRealtime());
	}
}
