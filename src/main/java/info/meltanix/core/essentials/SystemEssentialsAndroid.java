/*
 * Reports the platform API level and whether the ad-free key package is installed with a matching
 * signing certificate.
 */
package info.meltanix.core.essentials;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemEssentialsAndroid {

	public static final int ANDROID_API_CODE = Build.VERSION.SDK_INT;

	/**
	 * The publisher's separate key app, sold to remove the ads.
	 */
	private static final String AD_FREE_KEY_PACKAGE = "info.meltanix.moontracker.key";

	/**
	 * Ad-free only when the key app is installed and signed with the same certificate as this
	 * app.
	 */
	public static boolean isAdFree(Context context) {
		PackageManager pm = context.getPackageManager();

		// A key package that isn't installed gives SIGNATURE_UNKNOWN_PACKAGE rather than a match,
		// so the answer is false.
		return pm.checkSignatures(context.getPackageName(), AD_FREE_KEY_PACKAGE) == PackageManager.SIGNATURE_MATCH;
	}
}
