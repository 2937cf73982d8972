package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Handles selection from the line-draw-type choice dialog,
 * updating the stored selection and dispatching to AEdit.
 */
class ChoiceClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    ChoiceClickListener(AEdit e) {
		editor = e;
	}

    /**
     * Records whether straight-line mode was selected and applies it.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// Item 0 passes false and every other index passes true. StraightLineClickListener applies
		// the pending value on confirm.
		if (which == 0) {
			editor.setLineStraight(false);
		} else {
			editor.setLineStraight(true);
		}
	}
}
