package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Resets the canvas view.
 */
class ResetClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    ResetClickListener(AEdit e) {
		editor = e;
	}

    /**
     * Calls the canvas view's reset operation.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// canvasView is not null-checked here. It must exist before this dialog is shown.
		editor.canvasView.resetToOriginal();
	}
}
