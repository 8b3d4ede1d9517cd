/*
 * Checks time strings and the arithmetic on them: two-digit padding, overflowing seconds and
 * minutes carried into the next unit, milliseconds counted from midnight, rounding to the minute
 * and wrapping past midnight. The calendar at 572 is in the default zone, but only its fields are
 * read, so the zone does not matter.
 */
package info.meltanix.salahaware.time;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Time strings and their arithmetic. */
public class TimeFormatterTest {

	@Test
	public void paddingAndCarries() {
		Calendar c = new GregorianCalendar(2024, Calendar.JANUARY, 1, 7, 5, 9);
		assertEquals("07:05", TimeFormatter.getTimeAsString(c));
		assertEquals("07:05:09", TimeFormatter.getTimeAsString2(c));
		// 125 minutes carry 2 hours, so 7:125 becomes 09:05.
		assertEquals("09:05", TimeFormatter.getTimeAsString(7, 125));
		// 3725 seconds are 1 hour, 2 minutes and 5 seconds.
		assertEquals("01:02:05", TimeFormatter.getTimeAsString2(0, 0, 3725));
		// 90061000 ms is one day plus 3661000 ms. The whole day is dropped, leaving 01:01:01.
		assertEquals("01:01:01", TimeFormatter.millisToTime(90061000L));
		// 15 x 3600000 + 34 x 60000 = 56040000.
		assertEquals(56040000L, TimeFormatter.timeToMillis("15:34"));
		assertEquals(56041000L, TimeFormatter.timeToMillis(15, 34, 1));
		assertEquals("15:34", TimeFormatter.removeSeconds("15:34:01"));
		assertEquals("15:34", TimeFormatter.removeSeconds("15:34"));
	}

	@Test
	public void roundSecondsBothWays() {
		assertEquals("09:05", TimeFormatter.roundSeconds("09:05:29"));
		// 30 seconds or more round up, and 23:59:30 wraps to 00:00 rather than 24:00.
		assertEquals("09:06", TimeFormatter.roundSeconds("09:05:30"));
		assertEquals("10:00", TimeFormatter.roundSeconds("09:59:45"));
		assertEquals("00:00", TimeFormatter.roundSeconds("23:59:30"));
		assertEquals("09:05", TimeFormatter.roundSeconds("09:05"));

		String rounded = TimeFormatter.roundSeconds("09:05:30");
		assertEquals(9, TimeArithmetics.getHour(rounded));
		assertEquals(6, TimeArithmetics.getMinute(rounded));
	}

	@Test
	public void arithmeticWrapsPastMidnight() {
		// 23:50 plus 15 minutes wraps to 00:05, and these results carry seconds.
		assertEquals("00:05:00", TimeArithmetics.addMillis("23:50", 900000L));
		assertEquals("10:00:10", TimeArithmetics.addMillis("09:59:50", 20000L));
		assertEquals("11:30", TimeArithmetics.addHour("09:30", 2));
		assertEquals("07:30", TimeArithmetics.addHour("06:30", 1));
		// addHour returns HH:MM and wraps, so 23:30 plus 2 hours is 01:30.
		assertEquals("01:30", TimeArithmetics.addHour("23:30", 2));
		// The result is the first time minus the second, with no wrap: 60 - 1380 = -1320 minutes.
		assertEquals(-1320, TimeArithmetics.getDifferenceInMinutes("01:00", "23:00"));
		// 10:30 minus 09:00 is 90 minutes, which is 5400000 ms.
		assertEquals(5400000L, TimeArithmetics.getDifferenceInMillis("10:30", "09:00"));
		// A missing minute reads as 0.
		assertEquals(0, TimeArithmetics.getMinute("09:"));
	}
}
