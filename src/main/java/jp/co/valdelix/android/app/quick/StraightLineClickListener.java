package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Handles confirming the line-draw-type choice, applying it and
 * updating the indicator.
 */
class StraightLineClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    StraightLineClickListener(AEdit e) {
		editor = e;
	}

    /**
     * Applies the selected line mode to the canvas view and
     * updates the line-type label.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// Copies the pending lineStraight into lineStraightChoice on confirm. The label is updated
		// even when canvasView is null.
		editor.lineStraightChoice = editor.lineStraight;
		if (editor.canvasView != null) {
			editor.canvasView.setFlagStraightLine(editor.lineStraightChoice);
		}
		editor.setLineTypeLabel(editor.lineStraightChoice);
	}
}
