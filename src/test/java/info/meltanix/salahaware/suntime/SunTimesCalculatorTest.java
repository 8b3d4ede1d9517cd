/*
 * Builds SunTimesCalculator objects for fixed local times and places and checks what the report
 * and notification read from them: sunrise and sunset, the phase angle and the name, chakra,
 * mansion and tarot numbers drawn from it, the Islamic date and the time left to sunrise or
 * sunset. Each calculator uses the JVM's default zone with that zone's offset at the instant.
 * Expected UTC times are therefore moved to local time with localMinutes, and times returned as
 * HH:MM strings are compared as minutes of the day.
 */
package info.meltanix.salahaware.suntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import info.meltanix.moontracker.R;
import info.meltanix.salahaware.time.TimeFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the report and the notification rest on, through the calculator that both use. */
@RunWith(RobolectricTestRunner.class)
public class SunTimesCalculatorTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static SunTimesCalculator at(int year, int month, int day, int hour, int minute, double lat, double lon, double elevation) {
		Calendar c = new GregorianCalendar(TimeZone.getDefault());
		c.clear();
		c.set(year, month, day, hour, minute);
		SunTimesCalculator calculator = new SunTimesCalculator();
		// The offset is passed in hours, for example 10800000 ms / 3600000.0 = 3.0 for Istanbul.
		// context is null here, because only getIslamicDateWithYear is handed one.
		calculator.init(c, lat, lon, TimeZone.getDefault().getOffset(c.getTimeInMillis()) / 3600000.0, elevation, null, false);
		return calculator;
	}

	private static int minutes(String time) {
		// timeToMillis counts from midnight, so "15:34" gives 56040000 ms, which is 934 minutes.
		return (int) (TimeFormatter.timeToMillis(time) / 60000);
	}

	/**
	 * Adds the zone's offset at local noon of that day, so the day's daylight-saving state
	 * applies. In Istanbul, 2*60+32 = 152 UTC becomes 152 + 180 = 332, which is 05:32.
	 */
	private static int localMinutes(int utcMinutes, int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getDefault());
		c.clear();
		c.set(year, month, day, 12, 0);
		return utcMinutes + TimeZone.getDefault().getOffset(c.getTimeInMillis()) / 60000;
	}

	@Test
	public void sunriseAndSunsetForKnownPlacesAndDates() {
		// London on 21 December 2024: sunrise 08:04 UTC, sunset 15:54 UTC.
		SunTimesCalculator london = at(2024, Calendar.DECEMBER, 21, 12, 0, 51.5074, -0.1278, 0.111);
		// The third argument allows a 2-minute difference either way.
		assertEquals(localMinutes(8 * 60 + 4, 2024, Calendar.DECEMBER, 21), minutes(london.getSunrise()), 2);
		assertEquals(localMinutes(15 * 60 + 54, 2024, Calendar.DECEMBER, 21), minutes(london.getSunset()), 2);
		// Istanbul on 21 June 2024: sunrise 02:32 UTC, sunset 17:39 UTC; the next day's sunrise too.
		SunTimesCalculator istanbul = at(2024, Calendar.JUNE, 21, 12, 0, 41.0082, 28.9784, 0.111);
		assertEquals(localMinutes(2 * 60 + 32, 2024, Calendar.JUNE, 21), minutes(istanbul.getSunrise()), 2);
		assertEquals(localMinutes(17 * 60 + 39, 2024, Calendar.JUNE, 21), minutes(istanbul.getSunset()), 2);
		// At the solstice the day length barely changes, so the next day's sunrise falls within a
		// minute of today's.
		assertEquals(minutes(istanbul.getSunrise()), minutes(istanbul.getSunriseNext()), 1);

		// A known altitude tilts the horizon: 2000 m sees the sun earlier and later.
		SunTimesCalculator high = at(2024, Calendar.JUNE, 21, 12, 0, 41.0082, 28.9784, 2000);
		assertTrue(minutes(high.getSunrise()) < minutes(istanbul.getSunrise()));
		assertTrue(minutes(high.getSunset()) > minutes(istanbul.getSunset()));
	}

	@Test
	public void phaseChakraMansionAndTarotFollowThePhaseAngle() {
		// Each bound is a multiple of 360/28 = 12.857: 1, 6, 9, 12, 15, 19, 22 and 27 times. So a
		// full moon covers 154.29 to 192.86 degrees, for example.
		double[] phaseBounds = { 12.857142857142, 77.14285714285, 115.71428571428, 154.28571428571, 192.85714285714,
				244.2857142857, 282.8571428571, 347.14285714285 };
		// There are nine names because angles at or past 347.14 fall in band 8, which is the new
		// moon again. seen folds that band onto 0 with band % 8.
		int[] names = { R.string.NewMoon, R.string.WaxingCrescent, R.string.FirstQuarter, R.string.WaxingGibbous,
				R.string.FullMoon, R.string.WaningGibbous, R.string.ThirdQuarter, R.string.WaningCrescent, R.string.NewMoon };
		boolean[] seen = new boolean[8];

		// Every five hours through January 2024 (new moon on the 11th, full moon on the 25th).
		for (int hour = 0; hour < 31 * 24; hour += 5) {
			// Hour 125, for example, gives day 1 + 125 / 24 = 6 and hour 125 % 24 = 5, so 6
			// January 05:00.
			SunTimesCalculator c = at(2024, Calendar.JANUARY, 1 + hour / 24, hour % 24, 0, 41.0082, 28.9784, 0.111);
			double degree = c.getPhaseDegree();
			int band = 0;
			while (band < phaseBounds.length && degree >= phaseBounds[band])
				band++;

			assertEquals("at " + degree, names[band], c.getName());
			// The seven chakras split 360 degrees into steps of 51.43, so 100 degrees gives 1 + 1
			// = 2.
			assertEquals("at " + degree, 1 + (int) (degree / (360.0 / 7)), c.getChakra());
			assertEquals("at " + degree, 1 + (int) (degree / (360.0 / 28)), c.getMansion());
			// Tarot rounds to the nearest of 22 steps of 16.36 degrees, and step 0 (below 8.18
			// degrees) counts as 22. So 350 degrees gives round(21.39) = 21.
			int tarot = (int) Math.round(degree / 360.0 * 22);
			assertEquals("at " + degree, tarot == 0 ? 22 : tarot, c.getTarotArchetype());
			seen[band % 8] = true;
		}
		for (boolean s : seen)
			assertTrue(s);

		// The full moon of 25 January 2024, 17:54 UTC.
		SunTimesCalculator full = at(2024, Calendar.JANUARY, 25, 18, 0, 41.0082, 28.9784, 0.111);
		assertEquals(R.string.FullMoon, full.getName());
		// The angle is the moon's elongation, which the moon's latitude keeps a few degrees off 180.
		assertEquals(180.0, full.getPhaseDegree(), 6.0);
		// Six minutes after the full moon, the illumination must be 99 within 1.5.
		assertEquals(99.0, full.getIllumination(), 1.5);
	}

	@Test
	public void islamicDateMovesToTheNextDayAtSunset() {
		// 2024-03-20 in Istanbul: sunset about 19:24 local.
		SunTimesCalculator noon = at(2024, Calendar.MARCH, 20, 12, 0, 41.0082, 28.9784, 0.111);
		// Only the hour and minute of the sunset string are used, so any seconds are dropped.
		String[] sunset = noon.getSunset().split(":");
		SunTimesCalculator atSunset = at(2024, Calendar.MARCH, 20, Integer.parseInt(sunset[0]), Integer.parseInt(sunset[1]), 41.0082, 28.9784, 0.111);

		// At the sunset minute, the Islamic date is one day later than at noon.
		assertEquals(noon.getIslamicCalendar().plusDays(1).toLocalDate(), atSunset.getIslamicCalendar().toLocalDate());
		// The day counts from the new moon of 10 March 09:00 UTC (age 10 days + 1); the month is Ramadan.
		assertEquals(context.getString(R.string.Month9) + " 11, 1445", noon.getIslamicDateWithYear(context));
	}

	@Test
	public void millisLeftCountToSunriseOrSunsetAndWrapToTheNextDay() {
		// Noon on 21 June in Istanbul, between sunrise and sunset.
		SunTimesCalculator c = at(2024, Calendar.JUNE, 21, 12, 0, 41.0082, 28.9784, 0.111);
		long sunrise = TimeFormatter.timeToMillis(c.getSunrise()), sunset = TimeFormatter.timeToMillis(c.getSunset());

		// From 00:30 the next time is sunrise, and from 12:00 it is sunset. From 23:59 the
		// expected value is today's sunset plus 86400000 ms, minus the time now.
		assertEquals(sunrise - TimeFormatter.timeToMillis("00:30:00"), c.getMillisLeftToNextTime("00:30:00"));
		assertEquals(sunset - TimeFormatter.timeToMillis("12:00:00"), c.getMillisLeftToNextTime("12:00:00"));
		assertEquals(86400000L + sunset - TimeFormatter.timeToMillis("23:59:00"), c.getMillisLeftToNextTime("23:59:00"));
	}
}
