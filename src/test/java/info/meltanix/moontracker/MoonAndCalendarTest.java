/*
 * Runs MoonPhase and JDate against fixed instants and compares the results with known Julian days,
 * moon phases, leap rules, date strings and calendar grids. The helper at builds each instant in a
 * named zone, so most results do not depend on the machine's zone. Tests that need a particular
 * default zone set it with TimeZone.setDefault, and restoreZone puts the earlier zone back after
 * every test so the change does not reach the next test.
 */
package info.meltanix.moontracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.meltanix.moontracker.moon.JDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** MoonPhase and JDate, the moon and calendar calls. */
public class MoonAndCalendarTest {

	/**
	 * JUnit 4 makes a fresh instance for each test method, so this field holds the default zone as
	 * it was before that test's own setDefault call.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * clear drops the current time's fields, so minutes beyond the hour, seconds and milliseconds
	 * are zero, and month is zero-based like Calendar's constants (Calendar.JANUARY is 0).
	 */
	private static Calendar at(String zone, int year, int month, int day, int hour) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone(zone));
		c.clear();
		c.set(year, month, day, hour, 0);
		return c;
	}

	@Test
	public void julianDayIlluminationAndAge() {
		// Noon UTC on 1 January 2000 is the standard J2000 epoch, Julian day 2451545.0.
		assertEquals(2451545.0, MoonPhase.calendarToJD(at("UTC", 2000, Calendar.JANUARY, 1, 12)), 1e-9);

		// Waxing before the full moon of 25 January 2024, waning after it.
		assertTrue(new MoonPhase(at("UTC", 2024, Calendar.JANUARY, 20, 0)).getPhase() > 0);
		MoonPhase waning = new MoonPhase(at("UTC", 2024, Calendar.JANUARY, 30, 0));
		double illumination = waning.getPhase();
		// The sign shows the direction: positive while waxing and negative while waning. The size
		// stays below 100, as a percentage would.
		assertTrue(illumination < 0 && illumination > -100);
		// 30 January 00:00 UTC is about 18.5 days after the new moon of 11 January, so the age
		// reads 18 or 19 days. The first argument only puts the age into the failure message.
		assertTrue(waning.getMoonAgeAsDays(), waning.getMoonAgeAsDays().matches("1[89] days, \\d+ hours?, \\d+ minutes?"));
	}

	@Test
	public void ageAndIlluminationTakeTheOffsetOfTheChosenInstant() {
		// One of the two dates lies in the other daylight-saving season from today's.
		for (int month : new int[] { Calendar.JANUARY, Calendar.JULY }) {
			Calendar london = at("Europe/London", 2024, month, 10, 12);
			Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			// utc holds the very same instant as london, so only the calendar's zone differs
			// between the two MoonPhase objects.
			utc.setTimeInMillis(london.getTimeInMillis());

			MoonPhase local = new MoonPhase(london), universal = new MoonPhase(utc);
			assertEquals(universal.getPhase(), local.getPhase(), 1e-9);
			String age = universal.getMoonAgeAsDays();
			// getPhase runs again on local before its age is read, so the age must come out the
			// same however many times getPhase ran first.
			local.getPhase();
			assertEquals(age, local.getMoonAgeAsDays());
		}
	}

	@Test
	public void februaryPhaseIndexAndTimeZone() {
		// 1500 has a 29th although 1500 is not a multiple of 400, so early years follow the
		// every-fourth-year rule; 1700 and 1900 do not, and 2000 does.
		assertEquals(29, MoonPhase.days_of_february(1500));
		assertEquals(28, MoonPhase.days_of_february(1700));
		assertEquals(28, MoonPhase.days_of_february(1900));
		assertEquals(29, MoonPhase.days_of_february(2000));
		assertEquals(28, MoonPhase.days_of_february(4));

		// The full moon of 25 January gives index 4 and the new moon of 11 January gives index 0.
		assertEquals(4, new MoonPhase(at("UTC", 2024, Calendar.JANUARY, 25, 12)).getPhaseIndex());
		assertEquals(0, new MoonPhase(at("UTC", 2024, Calendar.JANUARY, 11, 12)).getPhaseIndex());

		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
		// Istanbul has stayed at UTC+3 all year since 2016, so the default-zone constructor gives
		// 3 on any date after that.
		assertEquals(3, new MoonPhase(Calendar.getInstance()).getCurrentTimeZone());
		// With false, the offset passed in (-5) is reported instead of the default zone's +3.
		assertEquals(-5, new MoonPhase(Calendar.getInstance(), false, -5).getCurrentTimeZone());
	}

	@Test
	public void jDateRangeChecks() {
		JDate d = new JDate(2000, 1, 1.5);
		// setDate answers false for an out-of-range year, month 13, 29 February in 1900 and 31
		// April. 29 February 1500 passes because 1500 counts as a leap year, as the check above
		// shows.
		assertFalse(d.setDate(-4713, 1, 1));
		assertFalse(d.setDate(2000, 13, 1));
		assertFalse(d.setDate(1900, 2, 29));
		assertFalse(d.setDate(2023, 4, 31));
		assertTrue(d.setDate(1500, 2, 29));
		assertTrue(d.setDate(2024, 2, 29));
		// The constructor takes 30 February without complaint, and isValid reports it as false
		// afterwards.
		assertFalse(new JDate(2024, 2, 30).isValid());
	}

	@Test
	public void jDateDaysStringsAndWeekdays() {
		// Istanbul was at UTC+2 in 2000: the Julian day is universal time, the fields read back as set.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
		JDate d = new JDate(2000, 1, 1, 12, 0, 0);
		// Noon at UTC+2 is 10:00 UTC, two hours or 2/24 of a day before the J2000 noon. The Julian
		// day is therefore 2451545.0 - 0.08333.
		assertEquals(2451545.0 - 2 / 24.0, d.getJD(), 1e-9);
		assertEquals(1, (int) d.getDay());
		assertEquals(1, d.getMonth());
		assertEquals(2000, d.getYear());
		// Saturday is 6, so the weekday number counts from Sunday as 0.
		assertEquals(6, d.getDayOfWeek());
		assertEquals("Saturday", d.getWeekdayString());
		assertEquals("January 1, 2000 AD", d.getDateString());
		// The time uses a 12-hour clock with lowercase am and pm, and noon reads as 12 pm.
		assertEquals("12:00:00 pm", d.getHMString());

		// setJD rebuilds the date fields from the new Julian day, so one day back crosses into
		// 1999.
		d.setJD(d.getJD() - 1);
		assertEquals("December 31, 1999 AD", d.getDateString());
		// Astronomical year y at or below 0 prints as 1 - y BC: 0 gives 1 BC, -1 gives 2 BC and
		// -43 gives 44 BC.
		assertEquals("March 15, 1 BC", new JDate(0, 3, 15).getDateString());
		assertEquals("March 15, 2 BC", new JDate(-1, 3, 15).getDateString());
		assertEquals("March 15, 44 BC", new JDate(-43, 3, 15).getDateString());
		assertEquals(29, new JDate(2024, 2, 1).getMonthLength());

		// Read back to the second, not a second short: 18:35 is not a whole binary fraction of a day.
		JDate evening = new JDate(2026, 12, 16, 18, 35, 0);
		assertEquals("Wednesday", evening.getWeekdayString());
		// A one-digit hour is padded with a space, not a zero, so the hour always takes two
		// characters.
		assertEquals(" 6:35:00 pm", evening.getHMString());
	}

	@Test
	public void jDateMonthGrid() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
		// January 2000 starts on a Saturday and ends on a Monday.
		int[][] january = new JDate(2000, 1, 15).Grid();
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 1 }, january[0]);
		assertArrayEquals(new int[] { 30, 31, 0, 0, 0, 0, 0 }, january[5]);

		// A 28-day February that starts on a Sunday is pushed down one row.
		int[][] february = new JDate(2015, 2, 10).Grid();
		assertArrayEquals(new int[7], february[0]);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7 }, february[1]);
		// Rows 1 to 4 hold exactly the 28 days, one week per row.
		assertArrayEquals(new int[] { 22, 23, 24, 25, 26, 27, 28 }, february[4]);

		// February 2024 runs from a Thursday to a Thursday.
		int[][] leap = new JDate(2024, 2, 15).Grid();
		// 1 February 2024 is a Thursday, so it sits in column 4. The 29th, also a Thursday, ends
		// row 4 in column 4.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 1, 2, 3 }, leap[0]);
		assertArrayEquals(new int[] { 25, 26, 27, 28, 29, 0, 0 }, leap[4]);
	}
}
