package info.meltanix.moontracker.moon;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

public class JDate
{
	// Represents a Date/Time combination with a resolution of one second
	// Provides methods for date/string conversion
	//-------------------------------------------------------
	// Julian day is offset by the time zone before being
	// stored.

	private double JD;
	private boolean dmyValid;
	/**
	 * Field selectors for dmyHelper.
	 */
	private static int yr = 1;
	private static int mn = 2;
	private static int dy = 3;

	/**
	 * Hours east of UTC, e.g. 3.0 for an offset of 10800000 ms.
	 */
	private double timeZoneOffset;

	public JDate()
	{
		// Initialize
		JD = 0.0;
		dmyValid = true;

		// Get system time
		setToCurrent();
	}

	/**
	 * day may carry a fraction that becomes time of day; only its whole part is range-checked.
	 */
	public JDate(int year, int month, double day)
	{
		dmyValid = setDate(year, month, day, 0, 0, 0);
	}

	public JDate(int year, int month, int day, int hour, int minute, int second)
	{
		dmyValid = setDate(year, month, day, hour, minute, second);
	}

	public void addFrac(double frac)
	{
		JD += frac;
	}

	public void addHours(double hours)
	{
		JD += hours / 24;
	}

	public void addMinutes(double minutes)
	{
		JD += minutes / 1440;
	}

	public void addSeconds(double seconds)
	{
		JD += seconds / 86400;
	}

	/**
	 * Returns the day with its fraction, read in the zone the date was set in and rounded to the
	 * second. JD 2451545.0 at offset 0 gives Z = 2451545, F = 0.5, alpha = 15, A = 2451558, B =
	 * 2453082, C = 6715, D = 2452653, E = 14: day 1.5, month 1, year 2000.
	 */
	private double dmyHelper(int field)
	{
		double temp = getJDUT() + .5 + .5 / 86400;
		int Z = (int) temp;
		double F = temp - Z;
		int A, B, C, D, E;

		// Below JD 2299161 (15 Oct 1582) the Julian calendar applies, with no century correction.
		if ( Z < 2299161 )
			A = Z;
		else
		{
			int alpha = (int) ((Z - 1867216.25) / 36524.25);
			A = Z + 1 + alpha - alpha / 4;
		}

		B = A + 1524;
		C = (int) ((B - 122.1) / 365.25);
		D = (int) (365.25 * C);
		E = (int) ((B - D) / 30.6001);

		double d = B - D - (int) (30.6001 * E) + F;

		if ( field == dy )
			return d;

		int m;

		if ( E < 14 )
			m = E - 1;
		else
			m = E - 13;

		if ( field == mn )
			return m;

		int y;

		// January and February (E of 14 or 15) belong to year C − 4715.
		if ( m > 2 )
			y = C - 4716;
		else
			y = C - 4715;

		return y;
	}

	public String getDateString()
	{
		// Returns the calendar date as a string
		// Replaces month digit with month name
		//-------------------------------------------------------

		String suffix = " AD";
		int tempYr = getYear();

		// Year 0 is shown as 1 BC, -1 as 2 BC.
		if ( getYear() <= 0 )
		{
			suffix = " BC";
			tempYr = Math.abs(getYear()) + 1;
		}

		return getMonthString() + " " + (int) getDay() + ", " + tempYr + suffix;
	}

	public double getDay()
	{
		return dmyHelper(dy);
	}

	public int getDayOfWeek()
	{
		// Returns the day of week for the given date
		// Sunday = 0
		// Monday = 1
		//-------------------------------------------------------

		JDate temp = new JDate(getYear(), getMonth(), (int) getDay());
		// Local JD 2451544.5 + 1.5 = 2451546, and 2451546 % 7 = 6 (Saturday). Half a second is
		// added before the cast, which happens before the modulo.
		double tempJD = temp.getJDUT() + 1.5 + .5 / 86400;

		return (int) tempJD % 7;
	}

	public double getFracTime()
	{
		// Fraction of the day elapsed since midnight
		//-------------------------------------------------------

		double temp = .5 + JD - (int) JD + 1.0E-16;

		if ( temp >= 1.0 )
			temp--;

		if ( temp < 0.0 )
			temp++;

		return temp;
	}

	public double getFracUTTime()
	{
		// Fraction of the day elapsed since midnight
		// plus the time zone offset as a fraction of a day
		//-------------------------------------------------------

		return getFracTime() + timeZoneOffset / 24.0;
	}

	public String getHMString()
	{
		// Returns a time as hour : minute : second string with am/pm suffix
		//-------------------------------------------------------
		String suffix = " am";
		int tempHours = getHours();

		// 0 becomes 12 am, 12 stays 12 pm, 13 becomes 1 pm. Hours below 10 are padded with a
		// space.
		if ( tempHours > 12 )
		{
			tempHours -= 12;
			suffix = " pm";
		}
		else if ( tempHours == 0 )
			tempHours = 12;
		else if ( tempHours == 12 )
			suffix = " pm";

		String hrString = Integer.toString(tempHours);

		if ( tempHours < 10 )
			hrString = ' ' + hrString;

		int tempMinutes = getMinutes();
		String minString = Integer.toString(tempMinutes);

		if ( tempMinutes < 10 )
			minString = '0' + minString;

		int tempSeconds = getSeconds();
		String secString = Integer.toString(tempSeconds);

		if ( tempSeconds < 10 )
			secString = '0' + secString;

		String timeString = hrString + ':' + minString + ':' + secString + suffix;
		return timeString;
	}

	public int getHours()
	{
		// Hours (integer) from current time
		//-------------------------------------------------------

		double temp = getDay();
		// Taken from the fraction of the day, e.g. day 1.75 gives 18.
		return (int) ((temp - (int) temp) * 24.0);
	}

	public double getJD()
	{
		return JD;
	}

	public double getJDUT()
	{
		// Adds the offset back, e.g. +3 h adds 0.125 day.
		return JD + timeZoneOffset / 24.0;
	}

	public int getMinutes()
	{
		// Minutes (integer) from current time
		//-------------------------------------------------------
		double temp = getDay();
		temp = (temp - (int) temp) * 24.0;
		temp -= (int) temp;

		return (int) (60.0 * temp);
	}

	public int getMonth()
	{
		return (int) dmyHelper(mn);
	}

	public int getMonthLength()
	{
		int length;

		if ( LeapYearQ(getYear()) && getMonth() == 2 )
			length = 29;
		else
			length = DateConstants.MonthLength[(getMonth() - 1)];

		return length;
	}

	public String getMonthString()
	{
		return DateConstants.MonthNames[getMonth() - 1];
	}

	public int getSeconds()
	{
		// Seconds (integer) from current time
		//-------------------------------------------------------
		double temp = getDay();
		temp = (temp - (int) temp) * 24.0;
		temp = (temp - (int) temp) * 60.0;

		return (int) ((temp - (int) temp) * 60.0);
	}

	public String getWeekdayString()
	{
		// Returns the name of current day of week
		//-------------------------------------------------------

		int temp = getDayOfWeek();

		return DateConstants.WeekdayNames[temp];
	}

	public int getYear()
	{
		return (int) dmyHelper(yr);
	}

	public double getZone()
	{
		return timeZoneOffset;
	}

	/**
	 * 6 rows by 7 columns; the column is the weekday (Sunday 0), the row is (day + start − 1) / 7,
	 * and unused cells stay 0.
	 */
	public int[][] Grid()
	{
		// Returns 2 dimensional array for calendar display
		// Day of month is integer in each cell
		//-------------------------------------------------------

		int[] dimensions = { 6, 7 };
		int[][] calgrid = new int[dimensions[0]][dimensions[1]];

		JDate temp = new JDate(getYear(), getMonth(), 1.0);
		int year = temp.getYear();
		int month = temp.getMonth();
		int day = (int) temp.getDay();
		int length = temp.getMonthLength();
		int start = temp.getDayOfWeek();
		// A 28-day February starting on Sunday is pushed down one row by start 7.
		if ( month == 2 && length == 28 && start == 0 )
			start = 7;
		int x, y;

		for (int dayOffset = 0; dayOffset < length; ++dayOffset)
		{
			temp.setDate(year, month, dayOffset + 1, 0, 0, 0);
			x = temp.getDayOfWeek();
			day = (int) temp.getDay();

			if ( year == 1582 && month == 10 && day > 16 )
				start = 5;

			y = (day + start - 1) / 7;

			calgrid[y][x] = day;
		}

		return calgrid;
	}

	public boolean isValid()
	{
		return dmyValid;
	}

	private boolean LeapYearQ(int year)
	{
		// Determines if year is a leap year
		//-------------------------------------------------------

		boolean bisextile = false;
		int rem4 = year % 4;
		int rem400;

		// Before 1600 every fourth year is leap. From 1600 on, century years are leap only when
		// divisible by 400, e.g. 1900 % 400 = 300 is not, 2000 is.
		if ( year < 1600 )
		{
			if ( rem4 == 0 )
				bisextile = true;
		}
		else
		{
			rem400 = year % 400;

			if ( rem4 == 0 && rem400 != 100 && rem400 != 200 && rem400 != 300 )
				bisextile = true;
		}

		return bisextile;
	}

	public boolean setDate(int year, int month, double day)
	{
		return setDate(year, month, day, 0, 0, 0);
	}

	/**
	 * Returns false and leaves JD unchanged for a year below -4712, a month outside 1–12 or a day
	 * outside the month; timeZoneOffset is updated even then.
	 */
	public boolean setDate(int year, int month, double day, int hours, int minutes, int seconds)
	{
		Calendar temp = Calendar.getInstance();
		// Calendar months are zero-based
		temp.set(year, month - 1, (int) day, hours, minutes, seconds);

		timeZoneOffset = TimeZone.getDefault().getOffset(temp.getTimeInMillis()) / 3.6E06;

		boolean error = false;

		if ( year < -4712 )
		{
			error = true;
		}
		else if ( ( month < 1 ) || ( month > 12 ) )
			error = true;
		else
		{
			int mLength;

			if ( LeapYearQ(year) && month == 2 )
				mLength = 29;
			else
				mLength = DateConstants.MonthLength[month - 1];

			if ( day < 1 || (int) day > mLength )
				error = true;
		}

		if ( error )
			return false;

		int y = year;
		int m = month;

		// January and February count as months 13 and 14 of the previous year.
		if ( month <= 2 )
		{
			y = year - 1;
			m = month + 12;
		}

		int b = 0;

		// Dates from 1582-10-15 on, compared as yyyymmdd (e.g. 20000101), get the Gregorian
		// correction b.
		if ( (year * 10000.0 + month * 100.0 + day) >= 15821015.0 )
		{
			int a = y / 100;
			b = 2 - a + a / 4;
		}

		// Subtracting the zone offset yields UT. 2000-01-01 12:00 with offset 0 gives 2452653 +
		// 428 + 1.5 − 13 − 1524.5 = 2451545.0.
		JD = (int) (365.25 * (y + 4716)) + (int) (30.6001 * (m + 1)) + day + (hours - timeZoneOffset + minutes / 60.0 + seconds / 3600.0) / 24.0 + b - 1524.5;
		dmyValid = true;

		return true;
	}

	public void setJD(double jd)
	{
		JD = jd;
	}

	public void setToCurrent()
	{
		Time now = new Time();
		now.setToNow();

		// Time.month is zero-based.
		dmyValid = setDate(now.year, now.month + 1, now.monthDay, now.hour, now.minute, now.second);
	}

	public void setZone(double zone)
	{
		// Offsets beyond ±12 hours are ignored and the previous value stays.
		if ( Math.abs(zone) <= 12.0 )
			timeZoneOffset = zone;
	}
}
