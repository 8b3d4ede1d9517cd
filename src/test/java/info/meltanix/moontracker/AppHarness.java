/*
 * Test helpers that share one Robolectric application and its default preferences. storePlace
 * seeds a place, and launch starts MainActivity through the launcher intent. await polls while
 * draining the main looper, so results the app posts from its worker reach the UI. typePlace and
 * report build on await to drive the place dialog and read the report text.
 */
package info.meltanix.moontracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as its launcher does and waits for its worker thread. */
class AppHarness {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static void storePlace(double lat, double lon) {
		// Coordinates are stored as strings under "Latitude" and "Longitude", and commit writes
		// them before launch reads them.
		prefs().edit().putString("Latitude", String.valueOf(lat)).putString("Longitude", String.valueOf(lon)).commit();
	}

	static ActivityController<MainActivity> launch() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());

		// setup() takes the activity through create, start and resume before returning.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/** Runs the main looper until the condition holds, for 30 s at most. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 600 rounds of 50 ms make the 30 s. A timeout returns false without failing the test, and
		// most callers ignore the result.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits for the place dialog, types the place into it and presses done. */
	static void typePlace(MainActivity activity, String place) throws InterruptedException {
		await(() -> {
			// Waits until the fragment exists and its dialog is actually showing, not just added.
			DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locationSelection");
			return d != null && d.getDialog() != null && d.getDialog().isShowing();
		});
		Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locationSelection")).getDialog();
		EditText input = (EditText) dialog.findViewById(R.id.LocationInput);
		input.setText(place);
		// Triggers the field's editor action as the keyboard's done key would.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> !dialog.isShowing());
	}

	static String report(MainActivity activity) throws InterruptedException {
		TextView report = (TextView) activity.findViewById(R.id.CurrentTime);
		// After a timeout the text may still be empty, and it is returned as it is.
		await(() -> report.getText().length() > 0);
		return report.getText().toString();
	}
}
