package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Lets the user pick a different image.
 */
class RefreshClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    RefreshClickListener(AEdit e) {
		editor = e;
	}

    /**
     * Launches the gallery image picker.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// Every button of the dialog starts the picker, because which is not checked.
		editor.pickImageFromGallery();
	}
}
