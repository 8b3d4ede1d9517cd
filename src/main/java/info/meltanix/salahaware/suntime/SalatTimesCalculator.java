/*
 * Finds each time from the sun's declination and equation of time at a rough first-guess hour.
 * Each is solar noon, plus or minus the hour angle at which the sun reaches a given depth below
 * the horizon. getPrayerTimes must run first, because it sets the lat, lon and jDate fields the
 * helpers read. Results come out in local solar hours, are shifted to the zone, capped at high
 * latitudes and formatted, with "-----" for a time that doesn't occur.
 */
package info.meltanix.salahaware.suntime;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Computes the day's salat times from the sun's position: Fajr, Sunrise, Dhuhr, Asr, Sunset,
 * Maghrib and Isha, in that order.
 */
public class SalatTimesCalculator {
	// Time formats
	public final int Time24 = 0;

	// Adjusting methods for higher latitudes
	public final int AngleBased = 0;

	// Calculation methods: meltanix1 takes Fajr at 18 degrees and Isha at 17 degrees below the
	// horizon, and Maghrib at sunset.
	public final int meltanix1 = 0;

	private static final double FAJR_ANGLE = 18.0, ISHA_ANGLE = 17.0;

	private int timeFormat = Time24;
	private int adjustHighLats = AngleBased;
	private int calcMethod = meltanix1;
	// Depth of the sun's centre below the horizon at sunrise and sunset, in degrees.
	private double sunAngle = 0.833;

	private double lat, lon, jDate;

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	public void setSunAngle(double sunAngle) {
		this.sunAngle = sunAngle;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	/**
	 * The times of the calendar's day at the place as "HH:mm", local time at timezone hours east
	 * of UTC.
	 */
	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timezone) {
		lat = latitude;
		lon = longitude;
		// The Julian day at 0h UT, less longitude/360 of a day, so adding a day fraction of local
		// solar time lands near the right instant. For example, 1 January 2000 at longitude 30
		// gives 2451544.5 - 0.0833.
		jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - longitude / (15.0 * 24.0);

		// Day portions of the first guesses, refined once.
		double[] t = { 5, 6, 12, 13, 18, 18, 18 };
		for (int i = 0; i < t.length; i++)
			t[i] /= 24.0;

		double[] times = new double[7];
		times[0] = sunAngleTime(FAJR_ANGLE, t[0], true);
		times[1] = sunAngleTime(sunAngle, t[1], true);
		times[2] = midDay(t[2]);
		times[3] = asrTime(1, t[3]);
		times[4] = sunAngleTime(sunAngle, t[4], false);
		times[5] = times[4];
		times[6] = sunAngleTime(ISHA_ANGLE, t[6], false);

		for (int i = 0; i < times.length; i++)
			times[i] += timezone - longitude / 15.0;

		if (adjustHighLats == AngleBased)
			adjustHighLatTimes(times);

		ArrayList<String> result = new ArrayList<String>();
		for (double time : times)
			result.add(floatToTime24(time));

		return result;
	}

	// Fajr and Isha no further from sunrise and sunset than angle/60 of the night.
	private void adjustHighLatTimes(double[] times) {
		// Night runs from sunset to the next sunrise, wrapped: sunrise 6 and sunset 18 give
		// fixHour(-12) = 12.
		double night = fixHour(times[1] - times[4]);

		double fajrPortion = FAJR_ANGLE / 60.0 * night;
		// NaN means the sun never gets 18 degrees down. For a 12-hour night the cap is 3.6 hours
		// before sunrise.
		if (Double.isNaN(times[0]) || fixHour(times[1] - times[0]) > fajrPortion)
			times[0] = times[1] - fajrPortion;

		double ishaPortion = ISHA_ANGLE / 60.0 * night;
		if (Double.isNaN(times[6]) || fixHour(times[6] - times[4]) > ishaPortion)
			times[6] = times[4] + ishaPortion;
	}

	private static double julianDate(int year, int month, int day) {
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4.0);

		// 1 January 2000 traces to 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5, midnight UT.
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	// {declination in degrees, equation of time in hours} at Julian day jd.
	private static double[] sunPosition(double jd) {
		// Days from JD 2451545.0. g is the mean anomaly, q the mean longitude, l the ecliptic
		// longitude and e the obliquity, all in degrees.
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);
		double q = fixAngle(280.459 + 0.98564736 * d);
		double l = fixAngle(q + 1.915 * dSin(g) + 0.020 * dSin(2 * g));
		double e = 23.439 - 0.00000036 * d;

		double ra = fixHour(Math.toDegrees(Math.atan2(dCos(e) * dSin(l), dCos(l))) / 15.0);
		// q/15 and ra both lie in [0, 24), so near the wrap eqt can be off by 24 hours; midDay's
		// fixHour absorbs that.
		double eqt = q / 15.0 - ra;
		double decl = Math.toDegrees(Math.asin(dSin(e) * dSin(l)));

		return new double[] { decl, eqt };
	}

	private double midDay(double t) {
		return fixHour(12 - sunPosition(jDate + t)[1]);
	}

	// The time the sun stands angle degrees below the horizon, before noon when ccw.
	private double sunAngleTime(double angle, double t, boolean ccw) {
		double decl = sunPosition(jDate + t)[0];
		double noon = midDay(t);
		// Hour angle from cos H = (-sin a - sin δ sin φ) / (cos δ cos φ), in hours. At the equator
		// with δ = 0 and a = 0.833 it is 90.833° / 15 = 6.06 h. An argument outside [-1, 1] gives
		// NaN.
		double v = Math.toDegrees(Math.acos((-dSin(angle) - dSin(decl) * dSin(lat)) / (dCos(decl) * dCos(lat)))) / 15.0;

		return noon + (ccw ? -v : v);
	}

	// Asr: the shadow is factor times the object's length plus its noon shadow.
	private double asrTime(int factor, double t) {
		double decl = sunPosition(jDate + t)[0];
		// The shadow ratio factor + tan|lat - decl| gives an altitude of atan(1/ratio). It is
		// negated because sunAngleTime takes depth below the horizon, so lat = decl yields -45.
		double angle = -Math.toDegrees(Math.atan(1.0 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));

		return sunAngleTime(angle, t, false);
	}

	private static String floatToTime24(double time) {
		if (Double.isNaN(time))
			return "-----";

		// Half a minute is added so flooring rounds to the nearest minute: 13.125 h becomes 13:08.
		// fixHour turns 23:59:40 into 00:00 instead of 24:00.
		time = fixHour(time + 0.5 / 60.0);
		int hours = (int) Math.floor(time);
		int minutes = (int) Math.floor((time - hours) * 60.0);

		return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
	}

	private static double dSin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dCos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double fixAngle(double a) {
		// Wraps into [0, 360), negatives included, so -10 gives 350. fixHour does the same over 24
		// hours.
		return a - 360.0 * Math.floor(a / 360.0);
	}

	private static double fixHour(double a) {
		return a - 24.0 * Math.floor(a / 24.0);
	}
}
