/*
 * Checks the fixed order of the sixteen SunTimesList times, their grouping into salat indices and
 * the names built from them. getNext and getPrevious wrap at the ends of the day. By the
 * assertions below, indices 0 to 4 are Fajr, Dhuhr, Asr, Maghrib and Isha. The helpers either map
 * a time to its own group or, for a time such as SUNRISE, point to the next group.
 */
package info.meltanix.salahaware.suntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The order of the sun times, their salat groups and names. */
public class SunTimesListTest {

	@Test
	public void nextAndPreviousWrapAroundTheDay() {
		// EARLY_FAJR is first and ISHA_END is last, so stepping past either end wraps around.
		assertEquals(SunTimesList.EARLY_FAJR, SunTimesList.ISHA_END.getNext());
		assertEquals(SunTimesList.ISHA_END, SunTimesList.EARLY_FAJR.getPrevious());
		assertEquals(SunTimesList.DHUHR, SunTimesList.SUNHIGH.getNext());
		assertEquals(16, SunTimesList.TIMES_COUNT);
		// Indices are zero-based, so SUNSET, the tenth time, is at 9.
		assertEquals(9, SunTimesList.indexOf(SunTimesList.SUNSET));
	}

	@Test
	public void salatGroupsStartAndEnd() {
		assertEquals(0, SunTimesList.getSalatIndex(SunTimesList.LATE_FAJR));
		// SUNSET and EARLY_MORNING start no salat and get indices 5 and 6, past the five salats.
		assertEquals(5, SunTimesList.getSalatIndex(SunTimesList.SUNSET));
		assertEquals(6, SunTimesList.getSalatIndex(SunTimesList.EARLY_MORNING));
		assertEquals(1, SunTimesList.getNextSalatIndex(SunTimesList.SUNRISE));
		assertEquals(3, SunTimesList.getNextSalatIndex(SunTimesList.SUNSET));
		assertEquals(1, SunTimesList.getNextSalatIndex(SunTimesList.LATE_MORNING));
		// The group after Isha wraps to 0, which is Fajr.
		assertEquals(0, SunTimesList.getNextSalatIndex(SunTimesList.ISHA));
		assertEquals(SunTimesList.ISHA, SunTimesList.getSalatStartTime(4));
		assertEquals(SunTimesList.EARLY_ASR, SunTimesList.getNextSalatTime(SunTimesList.DHUHR));
		// getSalahEndTime gives the time at which a time's span ends; ISHA_END wraps to
		// EARLY_FAJR.
		assertEquals(SunTimesList.SUNRISE, SunTimesList.getSalahEndTime(SunTimesList.LATE_FAJR));
		assertEquals(SunTimesList.EARLY_MORNING, SunTimesList.getSalahEndTime(SunTimesList.SUNRISE));
		assertEquals(SunTimesList.SUNHIGH, SunTimesList.getSalahEndTime(SunTimesList.LATE_MORNING));
		assertEquals(SunTimesList.EARLY_FAJR, SunTimesList.getSalahEndTime(SunTimesList.ISHA_END));
	}

	@Test
	public void namesSalatsAndInfo() {
		assertEquals("Early Fajr", SunTimesList.EARLY_FAJR.getName());
		assertEquals("Sunhigh", SunTimesList.SUNHIGH.getName());
		// The name helpers wrap the same way as getNext and getPrevious.
		assertEquals("Early Fajr", SunTimesList.getNextSunTimeName(SunTimesList.ISHA_END));
		assertEquals("Isha End", SunTimesList.getPreviousSunTimeName(SunTimesList.EARLY_FAJR));
		assertEquals("Fajr", SunTimesList.LATE_FAJR.getCorrespondingSalatName());
		assertEquals("Asr", SunTimesList.LATE_ASR.getCorrespondingSalatName());
		assertEquals("Isha", SunTimesList.EARLY_ISHA.getCorrespondingSalatName());
		// Times that belong to no salat have a null salat name.
		assertNull(SunTimesList.SUNRISE.getCorrespondingSalatName());
		assertNull(SunTimesList.EARLY_MORNING.getCorrespondingSalatName());
		// The format is the name, then the salat in parentheses when there is one, then ", until"
		// and the next time's name.
		assertEquals("Late Fajr (Fajr), until Sunrise", SunTimesList.LATE_FAJR.getInfo());
		assertEquals("Sunset, until Early Maghrib", SunTimesList.SUNSET.getInfo());
	}
}
