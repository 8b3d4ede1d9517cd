/*
 * Range checks on coordinates, altitude and doubles. Each returns false for NaN, because every
 * comparison with NaN fails.
 */
package info.meltanix.core.toolkit;

public class Validator {

	public static boolean isValidLocation(double latitude, double longitude) {
		return Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0;
	}

	public static boolean isNullLocation(double latitude, double longitude) {
		// {0.0, 0.0} is exactly what LocaleEssentialsAndroid.getLocation returns when a lookup
		// fails.
		return latitude == 0.0 && longitude == 0.0;
	}

	/**
	 * From the shore of the Dead Sea (about -430 m) to the top of Everest (about 8850 m); -500
	 * marks a failed lookup.
	 */
	public static boolean isValidAltitude(double altitude) {
		// Both bounds are exclusive, so exactly -500 is rejected.
		return altitude > -500.0 && altitude < 9000.0;
	}

	public static boolean isValidDouble(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}
}
