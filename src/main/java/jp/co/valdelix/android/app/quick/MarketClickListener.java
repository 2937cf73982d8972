/*
 * Dialog click listener that carries one package name, fixed when the listener is built, and hands
 * it to AEdit.openMarketPage when any button of the dialog is pressed. The listener keeps no
 * dialog state; all work after the click happens in the AEdit it holds.
 */
package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Passes the stored package name to {@link AEdit#openMarketPage} on click.
 */
class MarketClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * The package name passed on click.
     */
	private final String packageName;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     * @param s The package name passed on click.
     */
    MarketClickListener(AEdit e, String s) {
		editor = e;
		packageName = s;
	}

    /**
     * Opens the market page for the stored package name.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// The same page is opened whichever button was pressed, because which is ignored.
		editor.openMarketPage(packageName);
	}
}
