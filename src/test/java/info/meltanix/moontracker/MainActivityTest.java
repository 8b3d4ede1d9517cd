/*
 * Exercises MainActivity end to end under Robolectric, with MapsStandIn started before every test.
 * It covers the report and buttons for a stored place, the date and time pickers recomputing it,
 * device locations by age, the menu, market links, the rate prompt, ads and the ad-free key. Most
 * tests store a place first so no place dialog appears. deviceFix instead feeds the shadow
 * LocationManager a network location of a chosen age.
 */
package info.meltanix.moontracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import mapsstandin.MapsStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void standIn() throws Exception {
		MapsStandIn.start();
	}

	@Test
	public void mainScreenShowsTheReportForTheStoredPlace() throws Exception {
		// A stored place lets the launch skip the place dialog and go straight to the report.
		AppHarness.storePlace(41.0082, 28.9784);
		MainActivity activity = AppHarness.launch().get();
		String report = AppHarness.report(activity);

		assertEquals(activity.getString(R.string.MoreApps), ((Button) activity.findViewById(R.id.title_bar_website)).getText().toString());
		assertTrue(((Button) activity.findViewById(R.id.DateSelectionButton)).getText().toString()
				.matches("\\d{1,2} [A-Z][a-z]+ " + Calendar.getInstance().get(Calendar.YEAR)));
		assertTrue(((Button) activity.findViewById(R.id.TimeSelectionButton)).getText().toString().matches("\\d\\d : \\d\\d"));
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.TrackingToggle);
		assertTrue(toggle.isChecked());
		// Tracking defaults to on, drawn in #339933; off is #C80000, as the next test checks.
		assertEquals(Color.parseColor("#339933"), toggle.getCurrentTextColor());
		// (?s) lets .* cross line breaks, so the fields must appear in this order with anything
		// between them. Distance needs six digits of km, and the text must end in a newline.
		assertTrue(report, report.matches("(?s)Hijri Date: \\S+ \\d+, \\d{4}\n\nAge: \\d+ days?, .*Phase: [A-Za-z ]+ \\(\\d+°\\).*"
				+ "Illumination: \\d+%.*Distance: [A-Za-z ]+ \\(\\d{6} km\\).*Lunar Mansion: \\d+/28.*Zodiac Position: \\d+° \\w+.*"
				+ "Chakra: [1-7].*Manifestation: [A-Za-z ]+.*Tarot Archetype: [A-Za-z ]+\n"));
	}

	@Test
	public void trackingToggleShowsItsStoredOffState() throws Exception {
		AppHarness.storePlace(41.0082, 28.9784);
		AppHarness.prefs().edit().putBoolean("Tracking", false).commit();
		ToggleButton toggle = (ToggleButton) AppHarness.launch().get().findViewById(R.id.TrackingToggle);

		assertFalse(toggle.isChecked());
		assertEquals(Color.parseColor("#C80000"), toggle.getCurrentTextColor());
	}

	@Test
	public void chosenDateRecomputesTheReport() throws Exception {
		AppHarness.storePlace(41.0082, 28.9784);
		MainActivity activity = AppHarness.launch().get();
		String before = AppHarness.report(activity);

		activity.findViewById(R.id.DateSelectionButton).performClick();
		// Idling runs the fragment transaction, so the "datePicker" dialog exists.
		ShadowLooper.idleMainLooper();
		DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// The picker's minimum date must be exactly this millisecond value.
		assertEquals(-62167195440000L, dialog.getDatePicker().getMinDate());
		dialog.updateDate(2000, Calendar.JANUARY, 6);
		// A positive click delivers the chosen date to the listener, as a user's OK would.
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		ShadowLooper.idleMainLooper();

		assertEquals("6 January 2000", ((Button) activity.findViewById(R.id.DateSelectionButton)).getText().toString());
		String after = AppHarness.report(activity);
		assertNotEquals(before, after);
		// A new moon fell on 6 January 2000, so either label is accepted depending on the hour.
		assertTrue(after, after.contains("Phase: New Moon") || after.contains("Phase: Waxing Crescent"));
	}

	@Test
	public void distanceClassFollowsTheKilometres() throws Exception {
		// Labels by band: n = round((km - 363104) / 3872), and n below 0 or above 13 expects
		// Closest. 405000 km gives 41896 / 3872 = 10.8, so n = 11 and Farthest. 370000 km gives
		// 1.8, so n = 2 and VeryClose.
		int[] classes = { R.string.Closest, R.string.VeryClose, R.string.VeryClose, R.string.Close, R.string.Close,
				R.string.Moderate, R.string.Far, R.string.Far, R.string.VeryFar, R.string.VeryFar, R.string.Farthest,
				R.string.Farthest, R.string.Farthest, R.string.Farthest };
		AppHarness.storePlace(41.0082, 28.9784);
		MainActivity activity = AppHarness.launch().get();
		AppHarness.report(activity);
		activity.findViewById(R.id.DateSelectionButton).performClick();
		ShadowLooper.idleMainLooper();
		// The fragment is itself the OnDateSetListener, so onDateSet can be called without going
		// through the dialog.
		DatePickerDialog.OnDateSetListener picker = (DatePickerDialog.OnDateSetListener) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
		Set<String> seen = new HashSet<String>();

		// January 2024: apogee on the 1st and 29th, perigee (below 363104 km) on the 13th.
		for (int day = 1; day <= 29; day += 2) {
			picker.onDateSet(null, 2024, Calendar.JANUARY, day);
			Matcher m = Pattern.compile("Distance: (.+) \\((\\d+) km\\)").matcher(AppHarness.report(activity));
			assertTrue(m.find());
			int n = (int) Math.round((Long.parseLong(m.group(2)) - 363104) / 3872.0);
			assertEquals(m.group(0), activity.getString(n < 0 || n > 13 ? R.string.Closest : classes[n]), m.group(1));
			seen.add(m.group(1));
		}
		// The month must reach at least five distinct labels.
		assertTrue(seen.toString(), seen.size() >= 5);
	}

	@Test
	public void chosenTimeRecomputesTheReport() throws Exception {
		AppHarness.storePlace(41.0082, 28.9784);
		MainActivity activity = AppHarness.launch().get();
		AppHarness.report(activity);

		activity.findViewById(R.id.TimeSelectionButton).performClick();
		ShadowLooper.idleMainLooper();
		TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
		dialog.updateTime(9, 5);
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		// Idling lets the button pick up the chosen time.
		ShadowLooper.idleMainLooper();

		// Hours and minutes are zero-padded, with spaces around the colon.
		assertEquals("09 : 05", ((Button) activity.findViewById(R.id.TimeSelectionButton)).getText().toString());
	}

	private static void deviceFix(long age) {
		// Builds a network-provider location stamped age ms ago and hands it to the shadow
		// LocationManager as the latest location.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-33.8688);
		fix.setLongitude(151.2093);
		fix.setTime(System.currentTimeMillis() - age);
		shadowOf((LocationManager) AppHarness.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void freshDeviceFixIsUsedAndStored() throws Exception {
		// A one-minute-old location is used and stored instead of asking for a place.
		deviceFix(60000);
		String report = AppHarness.report(AppHarness.launch().get());

		assertTrue(report.startsWith("Hijri Date:"));
		assertEquals("-33.8688", AppHarness.prefs().getString("Latitude", null));
		assertEquals("151.2093", AppHarness.prefs().getString("Longitude", null));
	}

	@Test
	public void fixOlderThanHalfAnHourIsIgnored() throws Exception {
		// 31 minutes is past the half-hour limit, so the place dialog appears and nothing is
		// stored.
		deviceFix(31 * 60000);
		MainActivity activity = AppHarness.launch().get();

		assertTrue(AppHarness.await(() -> activity.getSupportFragmentManager().findFragmentByTag("locationSelection") != null));
		assertFalse(AppHarness.prefs().contains("Latitude"));
		// Answers the waiting worker so it doesn't outlive the test.
		activity.onLocationSelected(new LocationInputDialog());
	}

	@Test
	public void optionsMenuIsInflatedButNeverShown() {
		AppHarness.storePlace(41.0082, 28.9784);
		MainActivity activity = AppHarness.launch().get();
		// A PopupMenu is used only to get a Menu to inflate into.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.CurrentTime)).getMenu();

		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		// Returning false from onPrepareOptionsMenu keeps the menu from being shown.
		assertFalse(activity.onPrepareOptionsMenu(menu));
	}

	@Test
	public void titleBarLinksOpenTheMarket() {
		AppHarness.storePlace(41.0082, 28.9784);
		MainActivity activity = AppHarness.launch().get();

		// Each click must start a market intent: the publisher search from the title button and
		// the app's details from the icon.
		activity.findViewById(R.id.title_bar_website).performClick();
		assertEquals("market://search?q=pub:samplepublisher", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.title_icon).performClick();
		assertEquals("market://details?id=info.meltanix.moontracker", shadowOf(activity).getNextStartedActivity().getDataString());

		// With no market app to take it, nothing happens.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.title_icon).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void ratePromptShowsOnTheSeventhResume() {
		AppHarness.storePlace(41.0082, 28.9784);
		// Stored at 5, the count reaches the seventh resume only on the second launch, so the
		// first must show no prompt within 4 s.
		AppHarness.prefs().edit().putInt("runCount", 5).commit();
		AppHarness.launch();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		MainActivity activity = AppHarness.launch().get();
		// The prompt must not be up at 3.4 s, but must be by 3.5 s.
		ShadowLooper.idleMainLooper(3400, TimeUnit.MILLISECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.RATEAPP), message.getText().toString());
		// Only the centering bits are compared, since the gravity value can carry others.
		assertEquals(Gravity.CENTER, message.getGravity() & Gravity.CENTER);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting the prompt opens the app's market details.
		assertEquals("market://details?id=info.meltanix.moontracker", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerLivesWithTheActivityAndInterstitialShowsOnceADay() {
		AppHarness.storePlace(41.0082, 28.9784);
		AppHarness.prefs().edit().putInt("runCount", 3).commit();
		ActivityController<MainActivity> controller = AppHarness.launch();
		ViewGroup slot = (ViewGroup) controller.get().findViewById(R.id.DfpAD);
		View banner = slot.getChildAt(0);
		// The DfpAD slot's first child must be the banner view.
		assertTrue(banner instanceof PublisherAdView);

		long before = System.currentTimeMillis();
		// A full teardown must detach the banner and record when the interstitial ran.
		controller.pause().stop().destroy();
		assertNull(banner.getParent());
		assertTrue(AppHarness.prefs().getLong("InterstitialLastRun", 0) >= before);

		// Within the day it is not shown again.
		AppHarness.prefs().edit().putLong("InterstitialLastRun", before - 1000).commit();
		AppHarness.launch().pause().stop().destroy();
		assertEquals(before - 1000, AppHarness.prefs().getLong("InterstitialLastRun", 0));
	}

	@Test
	public void noBannerWhenTheAdFreeKeyIsInstalled() {
		AppHarness.storePlace(41.0082, 28.9784);
		ShadowPackageManager pm = shadowOf(AppHarness.context().getPackageManager());
		// The same signature on the app and the key package makes checkSignatures report a match.
		Signature[] signature = { new Signature("0123456789abcdef") };
		pm.getInternalMutablePackageInfo(AppHarness.context().getPackageName()).signatures = signature;
		PackageInfo key = new PackageInfo();
		key.packageName = "info.meltanix.moontracker.key";
		key.signatures = signature;
		pm.installPackage(key);

		// With the key installed, no banner is added to the slot.
		assertEquals(0, ((ViewGroup) AppHarness.launch().get().findViewById(R.id.DfpAD)).getChildCount());
	}
}
