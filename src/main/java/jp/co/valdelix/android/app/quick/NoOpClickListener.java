package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * A click listener that does nothing.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    NoOpClickListener(AEdit e) {
		// Clicking leaves every editor field unchanged.
		editor = e;
	}

    /** No-op. */
    @Override public void onClick(DialogInterface dialog, int which) {}
}
