/*
 * Captures the default locale's language once, at class load, so later locale changes aren't seen.
 */
package info.meltanix.core.essentials;

import java.util.Locale;

public class LocaleEssentials {

	/**
	 * The device's language code, e.g. "en" or "tr".
	 */
	public static final String LANGUAGE_DEFAULT = Locale.getDefault().getLanguage();
}
