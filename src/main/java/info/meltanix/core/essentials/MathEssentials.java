/*
 * Holds one shared Random and rounds doubles through BigDecimal.
 */
package info.meltanix.core.essentials;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

public class MathEssentials {

	private static final Random random = new Random();

	public static int newRandom() {
		return random.nextInt();
	}

	/**
	 * Rounds value to the given number of decimal places.
	 */
	public static double round(double value, int places, RoundingMode mode) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below
		// itself, rounds HALF_UP to 2.67.
		return new BigDecimal(value).setScale(places, mode).doubleValue();
	}
}
