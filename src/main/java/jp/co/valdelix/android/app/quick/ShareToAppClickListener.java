/*
 * Dialog click listener that carries a package name and an activity class name, fixed at
 * construction, and passes both to AEdit.shareToComponent on any button press. One listener
 * instance therefore always targets exactly one component.
 */
package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;

/**
 * Forwards a stored package and activity name to {@link AEdit#shareToComponent}.
 */
class ShareToAppClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * The package name passed on click.
     */
	private final String packageName;

    /**
     * The activity class name passed on click.
     */
	private final String activityName;

    /**
     * Creates the listener.
     * @param e   The enclosing AEdit activity.
     * @param packageName The package name passed on click.
     * @param activityName The activity class name passed on click.
     */
    ShareToAppClickListener(AEdit e, String packageName, String activityName) {
		editor = e;
		// Both names are stored as given; nothing here checks for null or empty, so whatever the
		// caller passed reaches shareToComponent.
		this.packageName = packageName;
		this.activityName = activityName;
	}

    /**
     * Shares to the selected component.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// packageName and activityName go to shareToComponent in constructor order. The dialog
		// and which arguments are ignored.
		editor.shareToComponent(packageName, activityName);
	}
}
