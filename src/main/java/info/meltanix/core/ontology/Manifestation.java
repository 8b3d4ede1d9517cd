/*
 * A fixed list of 28 constants, each carrying display text that toString returns.
 */
package info.meltanix.core.ontology;

/**
 * The 28 manifestations, in the order of the 28 lunar mansions.
 */
public enum Manifestation {
	FIRST_INTELLECT("First Intellect"),
	UNIVERSAL_SOUL("Universal Soul"),
	UNIVERSAL_NATURE("Universal Nature"),
	DUST("Dust"),
	UNIVERSAL_BODY("Universal Body"),
	SHAPE("Shape"),
	THRONE("Throne"),
	FOOTSTOOL("Footstool"),
	ATLAS_SPHERE("Atlas Sphere"),
	SPHERE_OF_THE_FIXED_STARS("Sphere of the Fixed Stars"),
	SATURN("Saturn"),
	JUPITER("Jupiter"),
	MARS("Mars"),
	SUN("Sun"),
	VENUS("Venus"),
	MERCURY("Mercury"),
	MOON("Moon"),
	FIRE("Fire"),
	AIR("Air"),
	WATER("Water"),
	EARTH("Earth"),
	MINERALS("Minerals"),
	PLANTS("Plants"),
	ANIMALS("Animals"),
	ANGELS("Angels"),
	JINN("Jinn"),
	MANKIND("Mankind"),
	RANK("Rank");

	/**
	 * Display text only. name() and valueOf still use constant names such as FIRST_INTELLECT, so
	 * valueOf("First Intellect") throws.
	 */
	private final String name;

	Manifestation(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
