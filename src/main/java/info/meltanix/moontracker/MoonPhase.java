/*
 * Computes the moon's phase for a given moment from its Julian date, along with a rough eight-step
 * phase index and the moon's age in days. A constructor copies the calendar and shifts it by its
 * zone offset so its fields read as UTC. getPhase or updateCal then turn those fields into a
 * Julian date with calendarToJD and run phase, which works out the sun and moon longitudes with
 * orbital corrections. phase also writes the static moon age that getMoonAgeAsDays formats, so
 * that string reflects whichever instance last called phase.
 */
package info.meltanix.moontracker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/*
 * 	This class provides moon phase calculations.
 */

public class MoonPhase {
	
	private Calendar _curCal;
	private double _JD;
	private double _phase;

	static public final double MY_PI = Math.PI;
	static public final double MY_TWO_PI = 2.0 * MY_PI;
	
	static public final double 
		EPOCH                   =2444238.5,
		ECCENT_EARTH_ORBIT      =.016718,
		SUN_ELONG_EPOCH         =278.83354,
		SUN_ELONG_PERIGEE       =282.596403,
		MOON_MEAN_LONGITUDE_EPOCH = 64.975464, // Moon's mean longitude at the epoch
		MOON_MEAN_LONGITUDE_PERIGREE=349.383063,
		SYNMONTH                = 29.53058868;
	static public final long RC_MIN_BCE_TO_1_CE=1721424L;
	/**
	 * Static, so it is shared by all instances; only phase sets it.
	 */
	static private double _moonAgeAsDays;
	static public final int
		FIRST_DAY               =2,
		LAST_DAY                =3,
	    YEAR                    =0,
		MONTH                   =1,
		DAY_LAST                =365;
	static public final int[] mvec={0,31,59,90,120,151,181,212,243,273,304,334};
	/**
	 * days_of_february reads this through the YEAR, MONTH and LAST_DAY indexes. Because the month
	 * is 10, the changeover year itself follows the Julian rule there.
	 */
	static public final int[] greg={1582,10,5,14};
	static public final boolean orthodox_calendar=false;

	static public final double KEPLER_EPSILON=1e-6;

	int timeZoneOffset;
	boolean autoTimeZone;
	
	public MoonPhase(Calendar c) {
		_curCal=(Calendar)c.clone();
		autoTimeZone=true;
		
		// Subtracts the zone offset in minutes so the fields hold UTC time. For example, at UTC+2
		// this adds -120 minutes.
		_curCal.add(Calendar.MINUTE,c.getTimeZone().getOffset(
			c.getTimeInMillis()
		)/60000*-1);
	}
	
	public MoonPhase(Calendar c,boolean timeZoneAuto,int timeZone_offset) {
		_curCal=(Calendar)c.clone();
		autoTimeZone=timeZoneAuto;
		// Only getCurrentTimeZone uses timeZoneOffset, and only when timeZoneAuto is false. The
		// shift below still uses the calendar's own zone.
		timeZoneOffset=timeZone_offset;

		_curCal.add(Calendar.MINUTE,c.getTimeZone().getOffset(
			c.getTimeInMillis()
		)/60000*-1);
	}

	static private boolean isLeapYearP(int year)
	/* Returns: Is 'year' a leap year by the Gregorian rule
	*/
	{
		return (year % 4) == 0 && ((year % 400) == 0 || (year % 100) != 0);
	}

	static public double FIXANGLE(double a)
		{ return (a - 360.0 * Math.floor(a / 360.0)); }
	
	static public double TORAD(double d)
		{ return (d * (MY_PI / 180.0)); }
	
	static public double TODEG(double r)
		{ return (r * (180.0 / MY_PI)); }

	/*
	 *	This function take care of the mean anomaly
	 *	and eccentricity of the elliptical orbit of the sun around the earth
	 *
	 *	m:		The Mean Anomaly in Degrees
	 *	return: The Eccentric Anomaly in Radians
	 */
	static public double kepler(double m)
	{
		// Newton iteration on Kepler's equation E - e sin E = M, starting from E = M. It stops
		// once the residual is within KEPLER_EPSILON.
		double e = m = TORAD(m);
		double delta;
		do {
			delta = e - ECCENT_EARTH_ORBIT * Math.sin(e) - m;
			e -= delta / (1 - ECCENT_EARTH_ORBIT * Math.cos(e));
		} while (Math.abs(delta) > KEPLER_EPSILON);

		return e;
	}

	static public int days_of_february(int year)
		{
			int dim=28;

			// Julian leap-year rule up to the Gregorian changeover, Gregorian rule after it
			if (year < greg[YEAR] || year == greg[YEAR] && greg[MONTH] != 1
					&& (greg[MONTH] != 2 || greg[LAST_DAY] < 28))
			{
				if (((year & 0x03) == 0)) dim++;
			} else if (((year & 0x03) == 0) && ((year % 100) != 0 || (year % 400) == 0))
					dim++;
			// Year 4 gets no leap day
			if(year==4) dim--;

			return dim;
		}

	static public int SGN(double gc_x)
	{
		return (gc_x < 0.0 ? -1 : (gc_x > 0.0 ? 1 : 0));
	}

	static public double phase(double julian_date)
	{
		double phase;   /* Moon phase in percent, negative when waning */
		double date_within_epoch = julian_date - EPOCH;	/* Diff between our date and epoch	*/
		double solar_orbital_eccentricity_position_within_epoch =
				.9856473320990837 * date_within_epoch;  /* Position of sun in its orbit	*/
		double sun_mean_anomaly =
				FIXANGLE (solar_orbital_eccentricity_position_within_epoch);
		double sun_perigree_co_ordinates_to_epoch =
				FIXANGLE (SUN_ELONG_EPOCH + sun_mean_anomaly - SUN_ELONG_PERIGEE);
		double sun_eccent = kepler (sun_perigree_co_ordinates_to_epoch);
		// Converts the eccentric anomaly to the true anomaly using the class's own atan.
		double  sun_geocentric_elong = TODEG (2 * atan (Math.sqrt ((1+ECCENT_EARTH_ORBIT)/(1-ECCENT_EARTH_ORBIT)) * Math.tan (sun_eccent / 2)));  /* True anomaly	*/
		sun_geocentric_elong = FIXANGLE (sun_geocentric_elong + SUN_ELONG_PERIGEE);  /* Convert to Ecliptic long	*/
		double moon_mean_longitude =
				FIXANGLE ((13.1763966 * date_within_epoch) + MOON_MEAN_LONGITUDE_EPOCH);
		double moon_mean_anomaly =
				FIXANGLE (moon_mean_longitude - 0.1114041 * date_within_epoch - MOON_MEAN_LONGITUDE_PERIGREE); // Moon's Anomaly
		double moon_evection =
				1.2739*Math.sin(TORAD(2.0 * (moon_mean_longitude-sun_geocentric_elong ) - moon_mean_anomaly ));  /* Evection  */
		double moon_annual_equation =
				0.1858 * Math.sin(TORAD(sun_perigree_co_ordinates_to_epoch ));  /* Annual eq	*/
		double moon_correction_term1 =
				0.37 * Math.sin(TORAD(sun_perigree_co_ordinates_to_epoch ));
		double moon_corrected_anomaly =
				moon_mean_anomaly + moon_evection
					- moon_annual_equation - moon_correction_term1;       /* Corrected anomaly	*/
		double moon_correction_equation_of_center =
				6.2886 * Math.sin(TORAD(moon_corrected_anomaly ));  /* Equation of centre	*/
		double moon_correction_term2 =
				0.214 * Math.sin(TORAD((2 * moon_corrected_anomaly )));
		double moon_corrected_longitude =
				moon_mean_longitude + moon_evection
					+ moon_correction_equation_of_center - moon_annual_equation + moon_correction_term2;  /* Moon's corrected long */
		double moon_variation =
				0.6583 * Math.sin(TORAD((2 * ((moon_corrected_longitude )- sun_geocentric_elong )) ));
		double moon_present_longitude =
				(moon_corrected_longitude) + moon_variation; /* True orbital long	*/
		double moon_present_age =
				moon_present_longitude - sun_geocentric_elong; /* Moon's age from New */
		// Gives the illuminated fraction in percent: an age of 0 degrees gives 0, 90 gives 50, and
		// 180 gives 100.
		phase = ((1 - Math.cos(TORAD(moon_present_age ))) / 2) * 100;	/* Moon's Phase	*/
		// Ages past 180 degrees are waning and come back negative; for example, 270 degrees gives
		// -50.
		if(0<SGN( FIXANGLE (moon_present_age)-180)) phase=-phase;

		// For example, an age of 180 degrees gives about 14.77 days.
		_moonAgeAsDays=SYNMONTH*(FIXANGLE (moon_present_age)/360.0);
		return phase;
	}

	public static double calendarToJD(Calendar cal) {
        long year = cal.get( Calendar.YEAR);
        int mon = cal.get( Calendar.MONTH);
        int mday = cal.get( Calendar.DAY_OF_MONTH);
        int hour = cal.get( Calendar.HOUR_OF_DAY);
        int min = cal.get( Calendar.MINUTE);
        int sec = cal.get( Calendar.SECOND);
        int b;
        int mm = mon + 1;
        long yy = year;
        // January and February count as months 13 and 14 of the previous year.
        if (mm <= 2) {
            yy--;
            mm += 12;
        }

        // Gregorian correction from 5 October 1582 on
        if (year < 1582) {
            b = 0;
        } else if (year == 1582) {
            if (mon < 9) {
                b = 0;
            } else if (mon == 9) {
                if (mday < 5) {
                    b = 0;
                } else {
                    int a = (int) (yy / 100L);
                    b = 2 - a + (a / 4);
                }
            } else {
                int a = (int) (yy / 100L);
                b = 2 - a + (a / 4);
            }
        } else {
            int a = (int) (yy / 100L);
            b = 2 - a + (a / 4);
        }

        // Worked example: 1 January 2000 12:00 gives yy 1999, mm 13 and b -13, so 2452653 + 428 +
        // 1 - 13 - 1524.5 + 0.5 = 2451545.0.
        return ((long) (365.25 * (yy + 4716L))
                + (int) (30.6001 * (mm + 1)) + mday + b) - 1524.5
                + ((sec + 60L * (min + 60L * hour)) / 86400.0);
    }

	public double getPhase() {
		// Recomputes from the current calendar on each call, so it also refreshes the static moon
		// age.
		_JD=calendarToJD(_curCal);
		_phase = phase(_JD);
		return _phase;
	}
	
	/**
	 * Polynomial arctangent approximation, reducing the argument in steps of 30 degrees.
	 */
	static public double atan(double x)
	{
		double SQRT3 = 1.7320508075688772,
		   TANP  = 0.2617993877991494;  
		boolean  Invert=false;
		int sp=0;
		boolean ff=false;
		if(x < 0.0) {ff=true;x=-x;}
		// For x over 1 it uses atan(x) = pi/2 - atan(1/x), which keeps x within [0, 1].
		if(x > 1.0){x=1.0/x;Invert=true;}
		double a;
		// Each step maps x to the tangent of its angle minus 30 degrees; the loop further down
		// adds pi/6 back once per step.
		while (x> TANP) {
		   sp=sp+1;
		   a=x+SQRT3;
		   a=1.0/a;
		   x=(x*SQRT3-1.0)*a;
		}
		double xx=x*x;

		// Rational approximation applied to the reduced argument.
		a=(xx+1.4087812);
		a=(0.55913709/a+0.60310579);
		a=(a-0.05160454*xx)*x;
		while (sp>0) {
		   a=a+(MY_PI/6);
		   sp=sp-1;
		}
		if (Invert) a = (MY_PI/2.0) - a;
		if(ff) a=-a;
		return a;
	}
	
	static private int computePhaseIndex(Calendar cal) {
		int[] day_year = new int[] 
			{ -1, -1, 30, 58, 89, 119, 150, 180, 211, 241, 272, 303, 333 };
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR); 
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		
		double day_exact = (hour/24 + day + min/1440 + sec/86400);
		if (month < 0 || month > 12)
			month = 0;
		double diy = day_exact + day_year[month];
		if (month > 2 && MoonPhase.isLeapYearP(year))
			++diy;
		// The century and golden number feed the epact, which offsets the day of the year in the
		// index formula.
		int cent = year/100 + 1;
		int golden = year%19 + 1;
		int epact = (11*golden + 20 
				+ (8*cent + 5)/25 - 5 - (3*cent/4 - 12)) % 30;
		if (epact <= 0)
			epact += 30;
		if ((epact == 25 && golden > 11) || epact  == 24)
			++epact;
		// Maps day of year plus epact onto 0..7. A sum of 0 gives (11 % 177) / 22 = 0, and the & 7
		// folds the top value 176 / 22 = 8 back to 0.
		int phase = (( ((int) diy ) + epact) * 6 + 11) % 177 / 22 & 7;
		return phase;
	}
	
	public int getPhaseIndex() {
		return computePhaseIndex(_curCal);
	}
	
	public void updateCal(Calendar c) {
		// Stores the calendar as given, without the UTC shift the constructors apply, then
		// refreshes the Julian date, the phase and the static moon age.
		_curCal=c;
		_JD=calendarToJD(_curCal);
		_phase = phase(_JD);
	}
	
	public String getMoonAgeAsDays() {
		// For example, 14.765 days gives 14 days, 18 hours (0.765 × 24 = 18.36) and 21 minutes
		// (1101 % 60).
		int aom_d=(int)(_moonAgeAsDays);
		int aom_h=(int)(24*(_moonAgeAsDays-Math.floor(_moonAgeAsDays)));
		int aom_m=(int)(1440*(_moonAgeAsDays-Math.floor(_moonAgeAsDays)))%60;

		return 
			Integer.toString(aom_d)+
			( aom_d==1 ? " day, " : " days, " )+
			Integer.toString(aom_h)+
			(aom_h==1 ? " hour, ": " hours, " )+
			Integer.toString(aom_m)+
			( aom_m==1 ? " minute" : " minutes" );
	}
	
	private static Calendar adjustTimeZone(Calendar c,int offsetInHours) {
		long currTime=c.getTime().getTime();
		c.setTime(new Date(currTime+offsetInHours*1000*60*60));
		
		return c;
	}
	
	public int getCurrentTimeZone() {
		// Auto mode divides the default zone's offset in milliseconds by one hour and truncates,
		// so UTC+5:30 yields 5.
		return autoTimeZone?
			TimeZone.getDefault().getOffset(
				_curCal.getTimeInMillis()
			)/(1000*60*60):
			timeZoneOffset;
	}
}
