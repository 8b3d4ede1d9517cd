package info.meltanix.moontracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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
		prefs().edit().putString("Latitude", String.valueOf(lat)).putString("Longitude", String.valueOf(lon)).commit();
	}

	static ActivityController<MainActivity> launch() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());

		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/** Runs the main looper until the condition holds, for 30 s at most. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	static String report(MainActivity activity) throws InterruptedException {
		TextView report = (TextView) activity.findViewById(R.id.CurrentTime);
		await(() -> report.getText().length() > 0);
		return report.getText().toString();
	}
}
