package jp.co.valdelix.android.app.quick;

import android.widget.SeekBar;

/**
 * Reacts to SeekBar changes for the touch point offset.
 */
class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * The current offset value, updated as the user drags the seek bar.
     */
	int offset;

    /**
     * Creates the listener and initialises offset to zero.
     * @param e The enclosing AEdit activity.
     */
    OffsetSeekListener(AEdit e) {
		editor = e;
		offset = 0;
	}

    /**
     * Updates offset and applies it immediately to the canvas view
     * as the user drags.
     */
    @Override public void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		// Offset is twice the progress, e.g. progress 7 gives 14. It is kept even when canvasView
		// is null, so onStopTrackingTouch can apply it again.
		offset = progress * 2;
		if (editor.canvasView != null) {
			editor.canvasView.setOffset(progress * 2);
		}
	}

    /** No-op before the user starts dragging. */
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Applies the final offset to the canvas view once the user
     * releases the seek bar.
     */
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
		if (editor.canvasView != null) {
			editor.canvasView.setOffset(offset);
		}
	}
}
