package jp.co.valdelix.android.app.quick;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener that continues the editor flow once the ad is closed.
 */
class AdClosedListener extends AdListener {

	/** Editting Activity. */
	final AEdit aEdit;

	/**
	 * constructor.
	 * @param a Editting Activity
	 */
	AdClosedListener(AEdit a) {
		aEdit = a;
	}

	/*
	 * Goes back to the top screen, or requests the next ad and finishes saving.
	 * @see com.google.android.gms.ads.AdListener#onAdClosed()
	 */
	@Override public void onAdClosed() {
		// toTopAfterAd selects the exit path. Otherwise the next interstitial is requested before
		// finishSaveFlow runs.
		if (aEdit.toTopAfterAd) {
			aEdit.goToTopActivity();
		} else {
			aEdit.requestInterstitial();
			aEdit.finishSaveFlow();
		}
	}
}
