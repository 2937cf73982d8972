// Stand-in for the ad service's AdListener: no ad service is reached from this build.
package com.google.android.gms.ads;

/**
 * Told when an ad is closed.
 */
public abstract class AdListener {

	/** Called when the ad is closed. */
	public void onAdClosed() {
	}
}
