package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Passes the stored text to {@link AEdit#openMarketPage} on click.
 */
class TextClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * The text passed on click.
     */
	private final String text;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     * @param s The text passed on click.
     */
    TextClickListener(AEdit e, String s) {
		editor = e;
		text = s;
	}

    /**
     * Opens the market page for the stored text.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// The same text is opened whichever button was pressed, because which is ignored.
		editor.openMarketPage(text);
	}
}
