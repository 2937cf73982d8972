package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Exits the editor by returning to the top activity.
 */
class ExitClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    ExitClickListener(AEdit e) {
		editor = e;
	}

    /**
     * Returns to the top activity.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// Same exit path that AdClosedListener takes when toTopAfterAd is set.
		editor.goToTopActivity();
	}
}
