package info.meltanix.salahaware.suntime;

/**
 * <h1>SunTime</h1>
 * 
 * <p>
 * A single time of the day as listed in {@link SunTimesList}.
 * </p>
 */
public class SunTime {
	/**
	 * Equality, hashing and list lookups all go through this value alone; it must match the
	 * position of this instance in the SunTimesList order.
	 */
	private final int index;

	protected SunTime(int identifier) {
		index = identifier;
	}

	/**
	 * @return identifier for this sun time
	 */
	public int getIndex(){
		return index;
	}

	/**
	 * @return returns the name of the salat that corresponds to this SunTime
	 */
	public String getCorrespondingSalatName(){
		return SunTimesList.getSalatName(this);
	}

	/**
	 * @return the name of this SunTime
	 */
	public String getName(){
		return SunTimesList.getSunTimeName(this);
	}

	/**
	 * @return the information about this SunTime
	 */
	public String getInfo(){
		return SunTimesList.getSunTimeInfo(this);
	}

	public SunTime getNext(){
		// Wraps around the day: the last time (ISHA_END) is followed by EARLY_FAJR.
		return SunTimesList.getSunTimeAt(SunTimesList.getNextSunTimeIndex(this));
	}

	public SunTime getPrevious(){
		// Wraps the other way: EARLY_FAJR is preceded by ISHA_END.
		return SunTimesList.getSunTimeAt(SunTimesList.getPreviousSunTimeIndex(this));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + index;
		return result;
	}

	/**
	 * Two instances with the same index are equal, whatever else differs.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SunTime other = (SunTime) obj;
		if (index != other.index)
			return false;
		return true;
	}

}
