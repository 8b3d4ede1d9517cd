// Stand-in for the Google Mobile Ads SDK's AdSize (ad services are not rebuilt here).
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Carries no width or height, unlike the SDK's sizes.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
