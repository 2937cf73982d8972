package jp.co.valdelix.android.app.quick;

/**
 * Runnable that scrolls the horizontal scroll view to a given page.
 */
class ScrollToPageRunnable implements Runnable {

	/** The {@link ATop} that owns this runnable. */
	final ATop top;

	/** The page index to scroll to. */
	private final int page;

	/**
	 * Creates a runnable that scrolls to the given page.
	 * @param top  the owning {@link ATop}
	 * @param page the page index to scroll to
	 */
	ScrollToPageRunnable(ATop top, int page) {
		this.top = top;
		this.page = page;
	}

	@Override
	public void run() {
		// screenWidth is cast to int before multiplying, e.g. 720.0 and page 3 give 2160. The jump
		// is not animated.
		top.scrollView.scrollTo((int) top.screenWidth * page, 0);
	}
}
