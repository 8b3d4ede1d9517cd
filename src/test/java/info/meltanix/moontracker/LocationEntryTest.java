/*
 * Each test starts MapsStandIn, launches MainActivity through AppHarness and checks what place
 * lookups leave in preferences and on screen. A launch without a stored place leaves a worker
 * waiting for the place dialog. releaseWorker answers it with an empty LocationInputDialog after
 * each test and between launches within one test.
 */
package info.meltanix.moontracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mapsstandin.MapsStandIn;

/** Place entry and the altitude lookup against the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationEntryTest {

	/**
	 * Kept so releaseWorker can reach the activity whose worker may still be waiting.
	 */
	private MainActivity activity;

	@Before
	public void standIn() throws Exception {
		MapsStandIn.start();
	}

	@After
	public void releaseWorker() throws Exception {
		MapsStandIn.start();
		// A worker still waiting for a place goes on with none.
		if (activity != null)
			activity.onLocationSelected(new LocationInputDialog());
	}

	@Test
	public void typedPlaceIsLookedUpStoredAndReported() throws Exception {
		activity = AppHarness.launch().get();
		AppHarness.typePlace(activity, "cape town");

		assertTrue(AppHarness.report(activity).startsWith("Hijri Date:"));
		// Coordinates and altitude come from MapsStandIn's answer for the typed name and are
		// stored as strings.
		assertEquals("-33.9249", AppHarness.prefs().getString("Latitude", null));
		assertEquals("18.4241", AppHarness.prefs().getString("Longitude", null));
		assertEquals("25.0", AppHarness.prefs().getString("Altitude", null));
	}

	@Test
	public void placeEntryErrorPaths() throws Exception {
		// An unknown place is rejected and nothing is stored.
		activity = AppHarness.launch().get();
		AppHarness.typePlace(activity, "Atlantis");
		// Waiting for the report lets the worker finish with the unknown place before preferences
		// are checked.
		AppHarness.report(activity);
		assertFalse(AppHarness.prefs().contains("Latitude"));
		// Unblocks the first activity's worker before the next launch.
		releaseWorker();

		// With no location provider on: a toast and the location settings.
		Settings.Secure.putString(AppHarness.context().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		activity = AppHarness.launch().get();
		AppHarness.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.LocationNotEnabled), ShadowToast.getTextOfLatestToast());
		// The app must have started the location source settings screen.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		releaseWorker();

		// Offline: a toast and the activity finishes.
		MapsStandIn.stop();
		activity = AppHarness.launch().get();
		assertTrue(AppHarness.await(() -> activity.isFinishing()));
		// The toast can come after finishing starts, so it is awaited before the check.
		AppHarness.await(() -> activity.getString(R.string.NoLocation).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(activity.getString(R.string.NoLocation), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void altitudeIsFetchedAndStoredOrKeptWhenOffline() throws Exception {
		AppHarness.storePlace(41.0082, 28.9784);
		long before = System.currentTimeMillis();
		AppHarness.report(AppHarness.launch().get());
		assertEquals("39.0", AppHarness.prefs().getString("Altitude", null));
		// LastAltitudeUpdate holds a millisecond stamp as a string, no earlier than the launch.
		assertTrue(Long.parseLong(AppHarness.prefs().getString("LastAltitudeUpdate", "0")) >= before);

		MapsStandIn.stop();
		// A stamp of 0 makes the stored altitude as old as it can be. Offline, both values must
		// survive unchanged.
		AppHarness.prefs().edit().putString("Altitude", "123.0").putString("LastAltitudeUpdate", "0").commit();
		AppHarness.report(AppHarness.launch().get());
		assertEquals("123.0", AppHarness.prefs().getString("Altitude", null));
		assertEquals("0", AppHarness.prefs().getString("LastAltitudeUpdate", null));
	}
}
