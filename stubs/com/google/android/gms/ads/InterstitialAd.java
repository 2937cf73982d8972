// Stand-in for the ad service's InterstitialAd: loading needs no network, and showing stands for an
// ad that is shown and closed at once.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad.
 */
public class InterstitialAd {

	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// The ad counts as loaded before loadAd returns; a real one loads in the background, and
		// isLoaded() stays false until it arrives.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * The ad is used up, and the listener is told it was closed.
	 */
	public void show() {
		// The listener is told even if no ad was loaded, whereas the real show() does nothing
		// without a loaded ad.
		loaded = false;
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
