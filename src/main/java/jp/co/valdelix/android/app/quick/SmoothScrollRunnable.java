package jp.co.valdelix.android.app.quick;

/**
 * Runnable that smoothly scrolls the horizontal scroll view to a given page.
 */
class SmoothScrollRunnable implements Runnable {

	/** The {@link ATop} that owns this runnable. */
	final ATop top;

	/** The page index to scroll to smoothly. */
	private final int page;

	/**
	 * Creates a runnable that smoothly scrolls to the given page.
	 * @param top  the owning {@link ATop}
	 * @param page the page index to scroll to
	 */
	SmoothScrollRunnable(ATop top, int page) {
		this.top = top;
		this.page = page;
	}

	@Override
	public void run() {
		// Animated counterpart of ScrollToPageRunnable, using the same int width times page
		// offset.
		top.scrollView.smoothScrollTo((int) top.screenWidth * page, 0);
	}
}
