/*
 * Wraps any angle, negative or past 360, into [0, 360) once at construction, then names its
 * thirty-degree sign and the whole degree within that sign.
 */
package info.meltanix.core.cosmology;

/**
 * An ecliptic angle read as a sign of the zodiac and the degree within it.
 */
public class ZodiacDegree {

	private static final String[] SIGNS = { "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
		"Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces" };

	private final double degrees;

	public ZodiacDegree(double degrees) {
		this.degrees = degrees - 360.0 * Math.floor(degrees / 360.0);
	}

	/**
	 * For example 75.5 gives "15° Gemini".
	 */
	public String toZodiacString() {
		// The % 12 turns an angle that rounding left at exactly 360.0 into 0° Aries. For example,
		// -30 is stored as 330 and reads 0° Pisces.
		return (int) (degrees % 30.0) + "° " + SIGNS[(int) (degrees / 30.0) % 12];
	}
}
