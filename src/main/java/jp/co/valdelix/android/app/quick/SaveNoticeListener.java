/*
 * Dialog click listener that calls AEdit.startSaveTask on any button press; it reads nothing from
 * the dialog, so the save runs entirely on state the AEdit already holds.
 */
package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Goes on with the save once the save notice is confirmed.
 */
class SaveNoticeListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    SaveNoticeListener(AEdit e) {
		editor = e;
	}

    /**
     * Starts the save.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		editor.startSaveTask();
	}
}
