package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Forwards a pair of stored strings to {@link AEdit#shareToComponent}.
 */
class PairClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * The first string passed on click.
     */
	private final String key;

    /**
     * The second string passed on click.
     */
	private final String value;

    /**
     * Creates the listener.
     * @param e   The enclosing AEdit activity.
     * @param key The first string passed on click.
     * @param value The second string passed on click.
     */
    PairClickListener(AEdit e, String key, String value) {
		editor = e;
		this.key = key;
		this.value = value;
	}

    /**
     * Shares to the selected component.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// key and value go to shareToComponent in constructor order. The dialog and which
		// arguments are ignored.
		editor.shareToComponent(key, value);
	}
}
