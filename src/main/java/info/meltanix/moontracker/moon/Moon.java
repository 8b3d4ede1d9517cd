/*
 * Converts a JDate's Julian day to an Instant once, then asks suncalc for distance, rise and set,
 * and illumination phase at that instant. moonDistance() returns 0 until setLatitude, setLongitude
 * and position() have run. RiseSet takes its own coordinates, and phase() needs none.
 */
package info.meltanix.moontracker.moon;

import java.time.Instant;
import java.time.ZonedDateTime;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.MoonTimes;

/**
 * The moon seen from a place at the instant of a JDate (its Julian day is universal time).
 */
public class Moon
{
	private final Instant instant;
	private double latitude;
	private double longitude;

	private double distance;
	private ZonedDateTime rise;
	private ZonedDateTime set;

	/**
	 * Days since the epoch are multiplied by 86,400,000 ms and rounded. For example, JD 2451545.0
	 * gives 946728000000, which is noon on 1 January 2000.
	 */
	public Moon(JDate date)
	{
		// JD 2440587.5 is 1970-01-01 00:00 UT.
		instant = Instant.ofEpochMilli(Math.round((date.getJD() - 2440587.5) * 86400000.0));
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * The moon's position from the place; its distance in km is kept.
	 */
	public void position()
	{
		distance = MoonPosition.compute().on(instant).at(latitude, longitude).execute().getDistance();
	}

	/**
	 * The next moonrise and moonset from the instant at the place.
	 */
	public void RiseSet(double lat, double lon)
	{
		MoonTimes t = MoonTimes.compute().on(instant).at(lat, lon).execute();

		rise = t.getRise();
		set = t.getSet();
	}

	/**
	 * The phase angle in radians: 0 at new moon, pi at full moon, growing while waxing.
	 */
	public double phase()
	{
		// suncalc gives -180 at new moon, -90 at first quarter, 0 at full and 90 at last quarter.
		double degrees = MoonIllumination.compute().on(instant).execute().getPhase() + 180.0;

		// Wraps the shifted value into [0, 360). suncalc's 180 becomes 360 and then 0, new moon
		// again, and first quarter's -90 becomes 90, that is pi/2.
		return Math.toRadians(degrees - 360.0 * Math.floor(degrees / 360.0));
	}

	/**
	 * The distance in km, as position() found it.
	 */
	public double moonDistance()
	{
		return distance;
	}
}
