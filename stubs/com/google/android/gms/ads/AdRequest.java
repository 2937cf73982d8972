// Stand-in for the ad service's AdRequest: it carries nothing and asks no server.
package com.google.android.gms.ads;

/**
 * An ad request.
 */
public final class AdRequest {

	private AdRequest() {
	}

	/** Builds an AdRequest. */
	public static final class Builder {

		/**
		 * Only build() exists here; the real builder also takes keywords and other options.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
