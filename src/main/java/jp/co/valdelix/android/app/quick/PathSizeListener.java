package jp.co.valdelix.android.app.quick;

import android.widget.SeekBar;

/**
 * Reacts to SeekBar changes for the touch point path size.
 */
class PathSizeListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    PathSizeListener(AEdit e) {
		editor = e;
	}

    /** No-op. */
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    /** No-op. */
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Updates the stored path size and applies it to the canvas view.
     * If progress is zero, forces the size to one. Otherwise, sets
     * the size to double the progress value.
     */
    @Override public void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		// Progress 0 maps to size 1, so the path never has zero width. Otherwise the size is
		// doubled, e.g. progress 5 gives 10. The value is stored even when canvasView is null.
		if (progress == 0) {
			editor.pathSize = 1;
		} else {
			editor.pathSize = progress * 2;
		}
		if (editor.canvasView != null) {
			editor.canvasView.setPathSize(editor.pathSize);
		}
	}
}
