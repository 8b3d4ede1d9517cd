/*
 * Defines the sixteen times of the day as shared SunTime constants, kept in a fixed cyclic order.
 * It also holds the lookups SunTime delegates to: neighbour indexes, display names built from the
 * constant names, the salat group each time belongs to, and where that group starts and ends.
 * Groups 0 to 4 are the five salats, 5 holds the sun events and 6 the morning. Next and previous
 * wrap around, so ISHA_END is followed by EARLY_FAJR.
 */
package info.meltanix.salahaware.suntime;

import java.util.ArrayList;

public class SunTimesList {
	public static final SunTime 
	EARLY_FAJR = new SunTime(0),
	LATE_FAJR = new SunTime(1),
	SUNRISE = new SunTime(2),
	EARLY_MORNING = new SunTime(3),
	LATE_MORNING = new SunTime(4),
	SUNHIGH = new SunTime(5),
	DHUHR = new SunTime(6),
	EARLY_ASR = new SunTime(7),
	LATE_ASR = new SunTime(8),
	SUNSET = new SunTime(9),
	EARLY_MAGHRIB = new SunTime(10),
	LATE_MAGHRIB = new SunTime(11),
	EARLY_ISHA = new SunTime(12),
	ISHA = new SunTime(13),
	LATE_ISHA = new SunTime(14),
	ISHA_END = new SunTime(15);

	/**
	 * The list order is the cycle order. Each constant's index matches its position here, and the
	 * next/previous lookups and getSalatStartTime rely on that.
	 */
	private static final ArrayList<SunTime> times = new ArrayList<SunTime>();

	static{
		times.add(EARLY_FAJR);
		times.add(LATE_FAJR);
		times.add(SUNRISE);
		times.add(EARLY_MORNING);
		times.add(LATE_MORNING);
		times.add(SUNHIGH);
		times.add(DHUHR);
		times.add(EARLY_ASR);
		times.add(LATE_ASR);
		times.add(SUNSET);
		times.add(EARLY_MAGHRIB);
		times.add(LATE_MAGHRIB);
		times.add(EARLY_ISHA);
		times.add(ISHA);
		times.add(LATE_ISHA);
		times.add(ISHA_END);
	}

	/**
	 * This is declared after the static block so that times is already filled when it is read.
	 * Moved above the block, it would be 0.
	 */
	public static final int TIMES_COUNT = times.size();

	public static String getNextSunTimeName(SunTime t){
		return getSunTimeName(getSunTimeAt(getNextSunTimeIndex(t)));
	}

	public static String getPreviousSunTimeName(SunTime t){
		return getSunTimeName(getSunTimeAt(getPreviousSunTimeIndex(t)));
	}

	public static String getSunTimeInfo(SunTime t) {
		String result = null;

		// For example "Late Fajr (Fajr), until Sunrise"; a time with no salat leaves out its part.
		String salat = getSalatName(t);
		result = getSunTimeName(t) + (salat == null ? "" : " (" + salat + ")") + ", until " + getSunTimeName(getSalahEndTime(t));

		return result;
	}

	public static String getSunTimeName(SunTime t){
		String result = null;

		// The name of the constant that holds this time, in words: EARLY_FAJR gives "Early Fajr".
		for(java.lang.reflect.Field f : SunTimesList.class.getFields()){
			try {
				// Fields that are not SunTime, such as TIMES_COUNT, never match, because
				// SunTime.equals compares classes.
				if(t.equals(f.get(null))){
					result = "";
					for(String word : f.getName().split("_"))
						result += (result.isEmpty() ? "" : " ") + word.charAt(0) + word.substring(1).toLowerCase();
				}
			} catch (IllegalAccessException e) {
			}
		}

		return result;
	}

	public static SunTime getSalatStartTime(int index){
		SunTime time = null;

		// Returns the first time in list order that belongs to the group. EARLY_ISHA is replaced
		// by the entry after it, ISHA, so Isha starts at ISHA. Group 5 starts at SUNRISE and group
		// 6 at EARLY_MORNING. An unknown group gives null.
		for(int i=0;i<TIMES_COUNT;i++){
			SunTime t = SunTimesList.getSunTimeAt(i);

			if(SunTimesList.getSalatIndex(t) == index){
				if(t.equals(EARLY_ISHA))
					t = SunTimesList.getSunTimeAt(i+1);
				else
					t = SunTimesList.getSunTimeAt(i);

				time = t;
				break;
			}
		}

		return time;
	}

	public static int getNextSalatIndex(SunTime t){
		// Sunrise and solar noon lead to Dhuhr (1), and sunset leads to Maghrib (3). Salats 0 to 3
		// lead to the next salat, so Asr (2) gives 3. The morning leads to Dhuhr, and Isha or an
		// ungrouped time leads to Fajr (0).
		if(SunTimesList.getSalatIndex(t) == 5){
			return (t.equals(SunTimesList.SUNRISE) || t.equals(SunTimesList.SUNHIGH)) ? 1 : 3;
		}
		else{
			if(SunTimesList.getSalatIndex(t) < 4)
				return SunTimesList.getSalatIndex(t) + 1;
			else if(SunTimesList.getSalatIndex(t) == 6)
				return 1;

			return 0;
		}
	}

	public static SunTime getNextSalatTime(SunTime t){
		return SunTimesList.getSalatStartTime(SunTimesList.getNextSalatIndex(t));
	}

	public static int getSalatIndex(SunTime t){

		// Sorts each time into a group: 0 Fajr, 1 Dhuhr, 2 Asr, 3 Maghrib, 4 Isha, 5 sun events, 6
		// morning; -1 if none applies.
		return t.equals(SunTimesList.EARLY_FAJR) ? 0 : ((t.equals(SunTimesList.LATE_FAJR)) ? 0 : 
			(t.equals(SunTimesList.DHUHR) ? 1 : (t.equals(SunTimesList.EARLY_ASR) ? 2 : ((t.equals(SunTimesList.LATE_ASR) ? 2 :
				(t.equals(SunTimesList.EARLY_MAGHRIB) ? 3 : ((t.equals(SunTimesList.LATE_MAGHRIB) ? 3 : (t.equals(SunTimesList.EARLY_ISHA) ? 4 : 
					((t.equals(SunTimesList.ISHA) ? 4 : (t.equals(SunTimesList.LATE_ISHA) ? 4 : ((t.equals(SunTimesList.ISHA_END) ? 4 : 
						(t.equals(SunTimesList.SUNRISE) ? 5 : ((t.equals(SunTimesList.SUNSET) ? 5 : ((t.equals(SunTimesList.SUNHIGH) ? 5 : 
							(t.equals(SunTimesList.EARLY_MORNING) ? 6 : ((t.equals(SunTimesList.LATE_MORNING) ? 6 : -1))))))))))))))))))))));	
	}

	public static SunTime getSalahEndTime(SunTime t){

		// Sun events end at the next time in the list; for example, SUNSET ends at EARLY_MAGHRIB.
		// Other groups end at fixed times.
		return getSalatIndex(t) == 0 ? SunTimesList.SUNRISE :
			(getSalatIndex(t) == 1 ? SunTimesList.EARLY_ASR :
				(getSalatIndex(t) == 2 ? SunTimesList.SUNSET :
					(getSalatIndex(t) == 3 ? SunTimesList.EARLY_ISHA :
						(getSalatIndex(t) == 4 ? SunTimesList.EARLY_FAJR :
							(getSalatIndex(t) == 5 ? t.getNext() :
								(getSalatIndex(t) == 6 ? SunTimesList.SUNHIGH :
									SunTimesList.EARLY_FAJR))))));
	}

	public static String getSalatName(SunTime t) {
		String result = null;

		// The last word of the name of the time that starts the salat's group: "Fajr" from
		// EARLY_FAJR, "Isha" from ISHA. Sun events and the morning (groups 5 and 6) have none.
		int index = getSalatIndex(t);
		if(index >= 0 && index <= 4){
			String[] words = getSunTimeName(getSalatStartTime(index)).split(" ");
			result = words[words.length - 1];
		}

		return result;
	}

	public static int getNextSunTimeIndex(SunTime t){
		// A time missing from the list gives -1 here, and so index 0.
		int next = times.indexOf(t);

		if(next+1 < times.size())
			return next+1; //the next SunTime Index, not the 16th index
		else
			return 0;
	}

	public static int getPreviousSunTimeIndex(SunTime t){
		int prev = times.indexOf(t);

		if(prev-1 >= 0)
			return prev-1; //the previous SunTime Index, not the 16th index
		else
			return (times.size() - 1);
	}

	public static SunTime getSunTimeAt(int index){
		return times.get(index);
	}

	public static int indexOf(SunTime t){
		return times.indexOf(t);
	}
}
