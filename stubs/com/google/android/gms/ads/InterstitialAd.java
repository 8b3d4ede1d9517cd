// Stand-in for the Google Mobile Ads SDK's InterstitialAd: a blank ad that counts as loaded once
// loadAd is called; show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Counts as loaded at once; the SDK loads over the network later.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
	}
}
