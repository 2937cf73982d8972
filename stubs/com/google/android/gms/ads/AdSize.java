// Stand-in for the ad service's AdSize: only the banner size is offered.
package com.google.android.gms.ads;

/**
 * An ad's size in dp.
 */
public final class AdSize {

	/** 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	/**
	 * AdView in this package reads these fields directly; the real class exposes getWidth() and
	 * getHeight() instead.
	 */
	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
