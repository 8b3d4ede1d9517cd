/*
 * Does clock arithmetic on "HH:mm" or "HH:mm:ss" strings, shifting a time forward and measuring
 * the gap between two times. Parsing of durations and padding of results are left to
 * TimeFormatter. Differences use only the hour and minute fields.
 */
package info.meltanix.salahaware.time;

public class TimeArithmetics {

	public static String addHour(String st, int h) {
		String[] tmp = st.split(":");
		// The modulo wraps past midnight, e.g. "23:10" plus 2 gives 25 % 24 = 1, so "01:10".
		return TimeFormatter.getTimeAsString((Integer.parseInt(tmp[0]) + h) % 24, Integer.parseInt(tmp[1]));
	}

	// adds the given duration to a "HH:mm" or "HH:mm:ss" time, wrapping past midnight
	public static String addMillis(String st, long millis) {

		// given time stamp
		String tmp[] = st.split(":");
		// milliseconds are going to be converted
		String mtmp[] = TimeFormatter.millisToTime(millis).split(":");

		int hours = 0;
		int mins = 0;
		int seconds = 0;

		hours = Integer.parseInt(mtmp[0]);
		mins = Integer.parseInt(mtmp[1]);
		seconds = Integer.parseInt(mtmp[2]);

		// Each field carries at most once, which is enough for fields under 60. For example,
		// "23:50" plus 20 minutes gives 70 minutes, which becomes 10, and 24 hours, which becomes
		// 0, so "00:10:00".
		if (tmp.length == 3) {
			seconds += Integer.parseInt(tmp[2]);
			if (seconds >= 60) {
				seconds -= 60;
				mins++;
			}
		}

		mins += Integer.parseInt(tmp[1]);
		if (mins >= 60) {
			mins -= 60;
			hours++;
		}

		hours += Integer.parseInt(tmp[0]);
		if (hours >= 24) {
			hours -= 24;
		}

		return TimeFormatter.getTimeAsString2(hours, mins, seconds);
	}

	public static int getDifferenceInMinutes(String formattedTime1, String formattedTime2) {
		
		// There is no wrap, so the result is negative when the first time is earlier. For example,
		// "10:05" against "09:50" gives 60 - 45 = 15.
		int h = getHour(formattedTime1) - getHour(formattedTime2);
		int m = getMinute(formattedTime1) - getMinute(formattedTime2);
		return h * 60 + m;
		
	}

	public static int getDifferenceInSeconds(String formattedTime1, String formattedTime2) {
		return getDifferenceInMinutes(formattedTime1, formattedTime2) * 60;
	}

	public static long getDifferenceInMillis(String formattedTime1, String formattedTime2) {
		return getDifferenceInSeconds(formattedTime1, formattedTime2) * 1000;
	}

	public static int getHour(String formattedTime) {

		return Integer.valueOf(formattedTime.substring(0, 2));

	}

	public static int getMinute(String formattedTime) {

		int index = formattedTime.indexOf(":");
		// Reads the two characters after the first colon and returns 0 when there is no colon or
		// nothing follows it.
		if (index > 0 && formattedTime.length() != index + 1)
			return Integer.valueOf(formattedTime.substring(index + 1, index + 1 + 2));

		return 0;

	}

}
