/*
 * Month lengths and English month and weekday names, all indexed from zero.
 */
package info.meltanix.moontracker.moon;

public class DateConstants
{
	/**
	 * Days of each month, January first, in a common year.
	 */
	public static final int[] MonthLength = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public static final String[] MonthNames = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };

	/**
	 * Sunday first, as JDate.getDayOfWeek counts.
	 */
	public static final String[] WeekdayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };
}
