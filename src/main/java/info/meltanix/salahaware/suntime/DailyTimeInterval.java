package info.meltanix.salahaware.suntime;

/**
 * A span of the day between two sun times, as SunTimesCalculator lists them.
 */
public class DailyTimeInterval {
}
