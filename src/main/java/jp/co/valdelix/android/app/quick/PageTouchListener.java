package jp.co.valdelix.android.app.quick;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that handles swipe-based page navigation
 * on the horizontal scroll view.
 */
class PageTouchListener implements View.OnTouchListener {

	/** The {@link ATop} that owns this listener. */
	final ATop top;

	/**
	 * Creates a touch listener for the given top activity.
	 * @param top the owning {@link ATop}
	 */
	PageTouchListener(ATop top) {
		this.top = top;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getPointerCount() == 1) {
			switch (action) {
			case MotionEvent.ACTION_UP:
				// Only on a one-finger release: scrolling past the current page's offset moves
				// forward one page, and scrolling short of it moves back. The page stays within 0
				// to pageCount - 1.
				if (top.scrollTarget < top.scrollView.getScrollX()) {
					// 次のページへ (＞)
					if (top.pageIndex < top.pageCount - 1)
						top.pageIndex++;
				} else if (top.scrollTarget > top.scrollView.getScrollX()) {
					// 前のページへ (＜)
					if (top.pageIndex > 0)
						top.pageIndex--;
				}
				top.scrollTarget = top.screenWidth * top.pageIndex;
				top.scrollView.smoothScrollTo((int) (top.pageIndex * top.screenWidth), 0);
				// selectPage takes a view id, hence viewIdAt. Returning true consumes the release
				// so the scroll view's own fling does not run.
				top.selectPage(top.viewIdAt(top.pageIndex));
				return true;
			default:
				return false;
			}
		}
		return false;
	}
}
