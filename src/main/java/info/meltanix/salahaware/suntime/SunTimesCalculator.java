/*
 * Computes, for one date and place, the moon's age, illumination and phase angle, the bands built
 * on that angle (phase, zodiac mansion, chakra, tarot archetype), today's sunrise and sunset,
 * tomorrow's sunrise, and the Islamic date. init copies the inputs and hands them to initialize,
 * which sets the computed fields in one pass. The getters only read those fields, so they return
 * Java defaults until init has run. Sunrise and sunset are hour:minute text from
 * SalatTimesCalculator that later steps parse by character position. getIslamicDateWithYear
 * reconciles the Islamic-calendar day with a day count taken from the moon's age.
 */
package info.meltanix.salahaware.suntime;

import android.content.Context;

import info.meltanix.core.essentials.EsotericEssentials;
import info.meltanix.core.essentials.MathEssentials;
import info.meltanix.core.toolkit.Validator;
import info.meltanix.moontracker.MoonPhase;
import info.meltanix.moontracker.R;
import info.meltanix.moontracker.moon.JDate;
import info.meltanix.moontracker.moon.Moon;
import info.meltanix.salahaware.time.TimeFormatter;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

/**
 * Computes the moon data, sunrise and sunset times and the Islamic date for a given day and location.
 *
 */
public class SunTimesCalculator {
	private double lat, lon, timezone;
	private Calendar calendar;
	private Moon moon;
	private String sunrise, sunriseNext, sunset, age;
	private double phaseDegree, illumination;
	private int initID, mansion, phase, chakra, tarotArch;
	private ArrayList<DailyTimeInterval> dailyTimes;
	private DateTime islamicCalendar;

	public SunTimesCalculator(){
		// Starts at -1 so that the first call to init makes the id 0; each later init adds one,
		// which lets callers tell whether the data changed since they last read it.
		initID = -1;
	}

	public double getPhaseDegree() {
		return phaseDegree;
	}

	public Moon getMoon() {
		return moon;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunriseNext() {
		return sunriseNext;
	}

	public String getSunset() {
		return sunset;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getAge() {
		return age;
	}

	public int getTarotArchetype(){
		return tarotArch;
	}

	private void initialize(Calendar calendar, double latitude, double longitude, double timezone,
			double elevation, Context c, boolean forcePostSunset){

		// A clone is used so that moving a day ahead leaves the caller's calendar untouched.
		// tmrCal feeds the post-sunset moon data, tomorrow's sunrise and the Islamic date.
		Calendar tmrCal = (Calendar) calendar.clone();
		tmrCal.add(Calendar.DAY_OF_YEAR, 1);
		MoonPhase moonPhase = forcePostSunset ? new MoonPhase(tmrCal) : new MoonPhase(calendar);
		moonPhase.getPhase();
		age = moonPhase.getMoonAgeAsDays();

		illumination = Math.abs(moonPhase.getPhase());

		// JDate takes a 1-based month, while Calendar.MONTH is 0-based, hence the +1 on both
		// branches.
		Moon moon = forcePostSunset ? new Moon(new JDate(tmrCal.get(Calendar.YEAR), tmrCal.get(Calendar.MONTH) + 1,
				tmrCal.get(Calendar.DAY_OF_MONTH), tmrCal.get(Calendar.HOUR_OF_DAY), tmrCal.get(Calendar.MINUTE),
				tmrCal.get(Calendar.SECOND))) :
					(new Moon(new JDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND))));	
		moon.setLatitude(latitude);
		moon.setLongitude(longitude);

		moon.position();
		moon.RiseSet(latitude, longitude);
		this.moon = moon;

		phaseDegree = Math.toDegrees(moon.phase());
		mansion = EsotericEssentials.getZodiacMansion(phaseDegree).ordinal()+1;

		// Buckets the phase angle into 0..7. Angles at or past the last bound wrap back to 0, so
		// both ends of the cycle count as new moon.
		if(phaseDegree < 12.857142857142){
			//new
			phase = 0;
		}
		else if(phaseDegree < 77.14285714285){
			//waxing crescent
			phase = 1;
		}
		else if(phaseDegree < 115.71428571428){
			//first quarter
			phase = 2;
		}
		else if(phaseDegree < 154.28571428571){
			//waxing gibbous
			phase = 3;
		}
		else if(phaseDegree < 192.85714285714){
			//full
			phase = 4;
		}
		else if(phaseDegree < 244.2857142857){
			//waning gibbous
			phase = 5;
		}
		else if(phaseDegree < 282.8571428571){
			//third quarter
			phase = 6;
		}
		else if(phaseDegree < 347.14285714285){
			//waning crescent
			phase = 7;
		}
		else{
			//new
			phase = 0;
		}

		// one seventh of the full cycle per chakra
		double chakraDeg = 51.42857142857;
		// Seven equal bands; for example, 100° is below 2 × 51.43 = 102.86, so the chakra is 2.
		// Anything at or past 360° falls back to 1.
		if(phaseDegree < chakraDeg){
			//muladhara
			chakra = 1;
		}
		else if(phaseDegree < 2.0 * chakraDeg){
			//svadhisthana
			chakra = 2;
		}
		else if(phaseDegree < 3.0 * chakraDeg){
			//manipura
			chakra = 3;
		}
		else if(phaseDegree < 4.0 * chakraDeg){
			//anahata
			chakra = 4;
		}
		else if(phaseDegree < 5.0 * chakraDeg){
			//visuddha
			chakra = 5;
		}
		else if(phaseDegree < 6.0 * chakraDeg){
			//ajna
			chakra = 6;
		}
		else if(phaseDegree < 7.0 * chakraDeg){
			//sahasrara
			chakra = 7;
		}
		else{
			//muladhara
			chakra = 1;
		}

		int archMax = 22;
		// Scales the angle onto 0..22. For example, 90° gives 5.5, which rounds to 6. Angles under
		// about 8.2° round to 0 and are mapped to 22 below, so the result stays in 1..22.
		tarotArch = (int) Math.round((phaseDegree / 360.0) * archMax);
		if(tarotArch == 0)
			tarotArch = 22;

		double fajrAngle = 0.833;

		/*
		 * Below we change the sun angle for the SalatTimesCalculator
		 */
		if(elevation != 0.111d){
			// The angle grows with the square root of the elevation; for example, an elevation of
			// 100 adds 0.0347 × 10 = 0.347, giving 1.18. A negative elevation makes sqrt return
			// NaN.
			fajrAngle += (0.0347  * Math.sqrt(elevation));
		}

		// If the validator rejects the adjusted angle, it falls back to the base angle rather than
		// handing it to the prayer-time calculation.
		if (Validator.isValidDouble(fajrAngle))
			fajrAngle = MathEssentials.round(fajrAngle, 7, RoundingMode.HALF_EVEN);
		else
			fajrAngle = 0.833;

		// These are local copies that shadow the fields. The fields keep the unrounded values set
		// by init.
		double lat = MathEssentials.round(latitude, 7, RoundingMode.HALF_EVEN);
		double lon = MathEssentials.round(longitude, 7, RoundingMode.HALF_EVEN);

		SalatTimesCalculator ptc = new SalatTimesCalculator();
		ptc.setTimeFormat(ptc.Time24);
		ptc.setAdjustHighLats(ptc.AngleBased);
		ptc.setSunAngle(fajrAngle);
		ptc.setCalcMethod(ptc.meltanix1);

		ArrayList<String> prayerTimes = ptc.getPrayerTimes(calendar, lat, lon, timezone);
		// Index 5 of the returned list is read as sunset and index 1 as sunrise.
		sunset = prayerTimes.get(5);
		sunrise = prayerTimes.get(1);

		ptc.setCalcMethod(ptc.meltanix1);
		// The same settings are applied to tomorrow's date, and only its sunrise is kept.
		prayerTimes = ptc.getPrayerTimes(tmrCal, lat, lon, timezone);

		sunriseNext = prayerTimes.get(1);

		// Picks tomorrow's date once today's sunset has passed, so the Islamic day turns over at
		// sundown. For example, with sunset "18:42" and a current time of 18:45, the hours match
		// and 42 ≤ 45, so tmrCal is used. forcePostSunset always uses tomorrow.
		DateTime dtISO = forcePostSunset ? new DateTime(tmrCal) :
		(Integer.parseInt(sunset.substring(0,2)) < calendar.get(Calendar.HOUR_OF_DAY) ? new DateTime(tmrCal) :
			(Integer.parseInt(sunset.substring(0,2)) == calendar.get(Calendar.HOUR_OF_DAY) ? 
					(Integer.parseInt(sunset.split(":")[1]) <= calendar.get(Calendar.MINUTE) ? new DateTime(tmrCal) : new DateTime(calendar)) : new DateTime(calendar)));

		this.islamicCalendar = dtISO.withChronology(IslamicChronology.getInstance());
	}

	public void init(Calendar calendar, double latitude, double longitude, double timezone, double elevation, Context c, 
			boolean forcePostSunset){
		lat = latitude;
		lon = longitude;
		this.timezone = timezone;
		// A clone is stored so that later changes the caller makes to its calendar do not alter
		// this state.
		this.calendar = (Calendar) calendar.clone();
		initialize(this.calendar, latitude, longitude, timezone, elevation, c, forcePostSunset);

		initID++;
	}

	public int getInitID() {
		return initID;
	}

	public ArrayList<DailyTimeInterval> getDailyTimes() {
		return dailyTimes;
	}

	public long getMillisLeftToNextTime(String formattedTime){
		// Times with an hour before 12 count down to sunrise, and later times count down to
		// sunset.
		boolean sr = Integer.parseInt(formattedTime.substring(0,2)) < 12;
		long tmp = TimeFormatter.timeToMillis(sr ? sunrise : sunset) - TimeFormatter.timeToMillis(formattedTime);
		// A negative gap means the target has already passed today, so one day is added. For
		// example, at "23:00" with sunset at "18:00", the gap of -5 h becomes 19 h.
		return (tmp < 0L) ? (86400000L + tmp) : tmp;
	}

	/**
	 * @return the date in the islamic calendar according to the Gregorian calendar, using SunTimesCalculator settings
	 */
	public DateTime getIslamicCalendar() {
		return islamicCalendar;
	}

	public int getMansion() {
		return mansion;
	}

	/**
	 * @return the chakra number (1 to 7) for the current moon phase angle
	 */
	public int getChakra() {
		return chakra;
	}

	public double getIllumination() {
		return illumination;
	}

	public String getIslamicDateWithYear(Context c){

		String result = "";
		int day = getIslamicMonthDay();
		// The moon-age day and the calendar day can disagree near a month boundary. Large gaps in
		// one direction mean the month has to be moved forward or back.
		if(day != islamicCalendar.getDayOfMonth()){

			//apply offset to some days
			if((day <= 5) && (islamicCalendar.getDayOfMonth() >= 25)){
				//day soon after sundown
				int month = islamicCalendar.getMonthOfYear() + 1;
				if(month > 12)
					month = 1;

				int y = islamicCalendar.getYear();
				if(month == 1)
					y++;
				result = c.getString(getIslamicMonthName(month)) + " " + day + ", " + y;

			}
			else if((day >= 25) && (islamicCalendar.getDayOfMonth() <= 5)){
				//day still before sundown
				int month = islamicCalendar.getMonthOfYear() - 1;
				if(month < 1)
					month = 12;

				int y = islamicCalendar.getYear();
				if(month == 12)
					y--;
				result = c.getString(getIslamicMonthName(month)) + " " + day + ", " + y;										
			}
			else{
				result = c.getString(getIslamicMonthName(islamicCalendar.getMonthOfYear())) + " " + day + ", " + islamicCalendar.getYear();
			}
		}
		else{
			result =  c.getString(getIslamicMonthName(islamicCalendar.getMonthOfYear())) + " " + day + ", " + islamicCalendar.getYear();
		}

		return result;
	}

	/**
	 * @return integer for the Islamic day of the month
	 */
	private int getIslamicMonthDay(){

		int result = 0;
		String[] str = age.split(", ");

		// Takes the leading number of the age text before the first ", " and adds one. For
		// example, an age beginning "3 " gives day 4. This throws if age is null, meaning init has
		// not run.
		result = Integer.parseInt(str[0].split(" ")[0])+1;

		return result;
	}

	private int getIslamicMonthName(int month){

		int result = 0;

		// Maps Islamic months 1 to 12 onto their string resources.
		switch(month){
		case 1:
			result = R.string.Month1;	
			break;
		case 2:
			result = R.string.Month2;	
			break;
		case 3:
			result = R.string.Month3;	
			break;
		case 4:
			result = R.string.Month4;	
			break;
		case 5:
			result = R.string.Month5;	
			break;
		case 6:
			result = R.string.Month6;	
			break;
		case 7:
			result = R.string.Month7;	
			break;
		case 8:
			result = R.string.Month8;	
			break;
		case 9:
			result = R.string.Month9;	
			break;
		case 10:
			result = R.string.Month10;	
			break;
		case 11:
			result = R.string.Month11;	
			break;
		case 12:
			result = R.string.Month12;	
			break;
		default:
			result = 1;	
		}

		return result;
	}

	public int getName() {
		int result = -1;

		// Turns the 0..7 phase bucket into a string resource id. Any other value leaves -1.
		switch(phase){

		case 0:
			result = R.string.NewMoon;
			break;
		case 1:
			result =  R.string.WaxingCrescent;
			break;
		case 2:
			result =  R.string.FirstQuarter;
			break;
		case 3:
			result =  R.string.WaxingGibbous;
			break;
		case 4:
			result =  R.string.FullMoon;
			break;
		case 5:
			result =  R.string.WaningGibbous;
			break;
		case 6:
			result =  R.string.ThirdQuarter;
			break;
		case 7:
			result =  R.string.WaningCrescent;
			break;
		}

		return result;
	}

	/**
	 * @return the icon for the current moon phase, mirrored for the southern hemisphere
	 */
	public int getIcon() {


		// This default is the waning-crescent icon, which is kept for phase 7 in the north and for
		// phase 1 in the south. In the southern hemisphere (negative lat) every waxing and waning
		// icon is swapped, because the lit side appears reversed there.
		int icon = R.drawable.waning_crescent;

		switch(phase){
		case 0:
			icon =  R.drawable.new_moon;
			break;
		case 1:
			if (lat >= 0) {
				icon = R.drawable.waxing_crescent;
			} 
			break;
		case 2:
			icon =  (lat >= 0) ? R.drawable.first_quarter : R.drawable.third_quarter;
			break;
		case 3:
			icon =  (lat >= 0) ? R.drawable.waxing_gibbous : R.drawable.waning_gibbous;
			break;
		case 4:
			icon = R.drawable.full_moon;
			break;
		case 5:
			icon =  (lat >= 0) ? R.drawable.waning_gibbous : R.drawable.waxing_gibbous;
			break;
		case 6:
			icon =  (lat >= 0) ? R.drawable.third_quarter : R.drawable.first_quarter;
			break;
		case 7:
			if (!(lat >= 0)) {
				icon = R.drawable.waxing_crescent;
			} 
			break;
		default:
			icon = -1;
		}

		return icon;
	}


}
