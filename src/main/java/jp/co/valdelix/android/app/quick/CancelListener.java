package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Opens the image picker when the dialog is cancelled.
 */
class CancelListener implements DialogInterface.OnCancelListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    CancelListener(AEdit e) {
		editor = e;
	}

    /**
     * Launches the gallery image picker.
     */
    @Override public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog, e.g. with back, leads to the picker just as
		// RefreshClickListener's button does.
		editor.pickImageFromGallery();
	}
}
