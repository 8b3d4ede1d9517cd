package info.meltanix.moontracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mapsstandin.MapsStandIn;

/**
 * The start: plays the host's part. Android launches the manifest's launcher activity; here
 * Robolectric does. -Dplace="lat,lon" is stored first as a previous run leaves it; -Dplace=name
 * is typed into the place dialog; with no place the dialog is shown as a new user sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MapsStandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		String place = System.getProperty("place", "").trim();

		// Only a bare pair such as 41.0,28.9 is stored directly: the pattern allows no spaces,
		// signs other than a leading minus, or exponents, so anything else is treated as a name to
		// type. commit writes the values before the launch reads them.
		if (place.matches("-?[0-9.]+,-?[0-9.]+"))
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("Latitude", place.split(",")[0]).putString("Longitude", place.split(",")[1]).commit();

		// The activity class comes from the package manager's launch intent, so the test starts
		// whichever activity the manifest marks as launcher.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(main, launcher).setup().get();
		TextView report = (TextView) activity.findViewById(R.id.CurrentTime);

		// The loop polls up to 600 times at 50 ms each, about 30 seconds. Every round idles the
		// main looper so that posted work, such as showing the dialog or filling the report, can
		// run.
		for (int i = 0; i < 600 && report.getText().length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locationSelection");

			if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
				// If the dialog still shows with no place given, or with coordinates that were
				// already stored, the test stops here and only reports that the dialog is open.
				if (place.isEmpty() || place.contains(",")) {
					System.out.println("The place dialog is open: " + activity.getString(R.string.EnterLocation) + "?");
					return;
				}
				EditText input = (EditText) dialog.getDialog().findViewById(R.id.LocationInput);
				// The name is typed only once: on later rounds the field is no longer empty, so
				// the name is not submitted again while the lookup runs.
				if (input.getText().length() == 0) {
					input.setText(place);
					input.onEditorAction(EditorInfo.IME_ACTION_DONE);
					System.out.println("Typed into the place dialog: " + place);
				}
			}
		}

		// The code below also runs when the 30 seconds pass with the report still empty.
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.TrackingToggle);
		System.out.println("[title bar] " + activity.getString(R.string.app_name) + " | "
				+ ((Button) activity.findViewById(R.id.title_bar_website)).getText());
		System.out.println("[date] " + ((Button) activity.findViewById(R.id.DateSelectionButton)).getText()
				+ "   [time] " + ((Button) activity.findViewById(R.id.TimeSelectionButton)).getText()
				+ "   [tracking] " + toggle.getText() + String.format(" (#%06X)", toggle.getCurrentTextColor() & 0xFFFFFF));
		// "?" marks a key that was never stored.
		System.out.println("[place] " + PreferenceManager.getDefaultSharedPreferences(context).getString("Latitude", "?") + ", "
				+ PreferenceManager.getDefaultSharedPreferences(context).getString("Longitude", "?") + "   [altitude] "
				+ PreferenceManager.getDefaultSharedPreferences(context).getString("Altitude", "?") + " m");
		System.out.println();
		System.out.println(report.getText());
	}
}
