package info.meltanix.salahaware.time;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

	public static String millisToTime(long milliseconds) {

		// Keeps only the time of day: 90061000 ms is 25 h 1 m 1 s and gives "01:01:01".
		int seconds = (int) (milliseconds / 1000) % 60;
		int minutes = (int) ((milliseconds / (1000 * 60) % 60));
		int hours =   (int) ((milliseconds / (1000 * 60 * 60) % 24));

		return TimeFormatter.getTimeAsString2(hours, minutes, seconds);

	}

	// rounds to previous minute when < 30 seconds
	// rounds to next minute when >= 30 seconds
	public static String roundSeconds(String formattedTime) {

		String tmp[] = formattedTime.split(":");

		// only times that carry seconds need rounding
		if (tmp.length != 2) {
			int hrs = Integer.parseInt(tmp[0]);
			int mins = Integer.parseInt(tmp[1]);

			if (Integer.parseInt(tmp[2]) < 30)
				formattedTime = tmp[0] + ":" + tmp[1];
			else {
				mins++;
				if (mins >= 60) {
					mins -= 60;
					hrs++;
				}
				// Padded and wrapped past midnight: "09:05:30" gives "09:06" and "23:59:30" gives
				// "00:00".
				formattedTime = getTimeAsString(hrs % 24, mins);
			}
		}

		return formattedTime;
	}
	
	/** 
	 * @param time e.g. 15:34
	 * @return milliseconds counter
	 */
	public static long timeToMillis(String time) {

		String[] t = time.split(":");
		// Hour-only and "HH:mm:ss" inputs also work; "15:34" gives 56040000.
		return (t.length > 2 ? Long.parseLong(t[2]) * 1000 : 0) + (t.length > 1 ? Long.parseLong(t[1]) * 1000 * 60 : 0) + Long.parseLong(t[0]) * 1000 * 60 * 60;
	}

	/** Returns time in milliseconds
	 * @param hour
	 * @param min
	 * @param sec
	 * @return milliseconds
	 */
	public static long timeToMillis(int hour, int min, int sec) {
		// Evaluated in int before widening, so hour must stay below 597 to avoid overflow.
		return sec * 1000 + min * 1000 * 60 + hour * 1000 * 60 * 60; 
	}
	
	/**
	 * Returns Calendar Time as a String; format: "HH:mm"
	 * @param c
	 * @return Calendar Time as a String
	 */
	public static String getTimeAsString(Calendar c) {

		// HOUR_OF_DAY is 0 to 23, so one pad digit is enough.
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

		String x;

		if (hourOfDay < 10) {
			x = "0" + hourOfDay;
		} else {
			x = "" + hourOfDay;
		}

		int minute = c.get(Calendar.MINUTE);

		String y;

		if (minute < 10) {
			y = "0" + minute;
		} else {
			y = "" + minute;
		}

		return x + ":" + y;

	}

	/**
	 * Returns Date Time as a String; format: "HH:mm"
	 * @param d
	 * @return Date Time as a String
	 */
	public static String getTimeAsString(Date d) {

		// Reads the date in the default time zone.
		Calendar temp = Calendar.getInstance();
		temp.setTime(d);

		return TimeFormatter.getTimeAsString(temp);
	}

	public static String getTimeAsString(int hour, int minute) {
		
		// cope with min >= 60
		int tmpHour = hour; int tmpMin = minute;
		// For example, (7, 125) gives "09:05"; hours are not wrapped at 24.
		while (tmpMin >= 60) {
			tmpMin -= 60;
			tmpHour++;
		}
		
		String result = "";
		
		if (tmpHour < 10)
			result += "0";
		result+= tmpHour + ":";
		
		if (tmpMin < 10)
			result += "0";
		result += tmpMin;
		
		return result;
	}

	/**
	 * Returns Date Time as a String; format: "HH:mm:ss"
	 * @param d
	 * @return Date Time as a String
	 */
	public static String getTimeAsString2(Date d) {

		Calendar temp = Calendar.getInstance();
		temp.setTime(d);

		return TimeFormatter.getTimeAsString2(temp);
	}

	/**
	 * Returns Calendar Time as a String; format: "HH:mm:ss"
	 * @param c
	 * @return Calendar Time as a String
	 */
	public static String getTimeAsString2(Calendar c) {

		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

		String x;

		if (hourOfDay < 10) {
			x = "0" + hourOfDay;
		} else {
			x = "" + hourOfDay;
		}

		int minute = c.get(Calendar.MINUTE);

		String y;

		if (minute < 10) {
			y = "0" + minute;
		} else {
			y = "" + minute;
		}

		int second = c.get(Calendar.SECOND);

		String z;

		if (second < 10) {
			z = "0" + second;
		} else {
			z = "" + second;
		}

		return x + ":" + y + ":" + z;

	}

	public static String getTimeAsString2(int hour, int minute, int second) {

		// cope with sec >= 60 and min >= 60
		int tmpHour = hour; int tmpMin = minute; int tmpSec = second;
		// For example, (0, 0, 3725) carries to "01:02:05".
		while (tmpSec >= 60) {
			tmpSec -= 60;
			tmpMin++;
		}
		while (tmpMin >= 60) {
			tmpMin -= 60;
			tmpHour++;
		}

		String result = "";

		if (tmpHour < 10)
			result += "0";
		result+= tmpHour + ":";

		if (tmpMin < 10)
			result += "0";
		result += tmpMin + ":";

		if (tmpSec < 10)
			result += "0";
		result += tmpSec;
		
		return result;
	}
	
	public static String removeSeconds(String formattedTime) {
		
		int index = formattedTime.lastIndexOf(":");
		
		// Only a colon past index 4, as in "HH:mm:ss", is stripped; "HH:mm" and short forms like
		// "9:6" pass through unchanged.
		return index > 4? formattedTime.substring(0, index) : formattedTime;
	}

}
