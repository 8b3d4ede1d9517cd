/*
 * Maps an ecliptic angle to one of 28 equal lunar mansions by wrapping it into [0, 360) and
 * counting whole mansion widths.
 */
package info.meltanix.core.essentials;

public class EsotericEssentials {

	/**
	 * The 28 lunar mansions, each 360/28 degrees wide.
	 */
	public enum ZodiacMansion {
		AL_SHARATAIN, AL_BUTAIN, AL_THURAYYA, AL_DABARAN, AL_HAQAH, AL_HANAH, AL_DHIRA,
		AL_NATHRAH, AL_TARF, AL_JABHAH, AL_ZUBRAH, AL_SARFAH, AL_AWWA, AL_SIMAK,
		AL_GHAFR, AL_ZUBANA, AL_IKLIL, AL_QALB, AL_SHAULAH, AL_NAAIM, AL_BALDAH,
		SAD_AL_DHABIH, SAD_BULA, SAD_AL_SUUD, SAD_AL_AKHBIYAH, AL_FARGH_AL_MUKDIM, AL_FARGH_AL_THANI, AL_BATN_AL_HUT
	}

	/**
	 * The mansion that holds the angle: 0 to 12.86 degrees is the first, 347.14 to 360 the last.
	 */
	public static ZodiacMansion getZodiacMansion(double degrees) {
		double angle = degrees - 360.0 * Math.floor(degrees / 360.0);
		ZodiacMansion[] mansions = ZodiacMansion.values();

		// 100 degrees / 12.857 = 7.78 gives index 7, AL_NATHRAH. Math.min stops an angle that
		// rounding pushed to 360 from indexing past the last mansion.
		return mansions[Math.min((int) (angle / (360.0 / mansions.length)), mansions.length - 1)];
	}
}
