package jp.co.valdelix.android.app.quick;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the top activity.
 */
class OpenTopClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds a reference to the enclosing AEdit.
     */
	final AEdit editor;

    /**
     * Creates the listener.
     * @param e The enclosing AEdit activity.
     */
    OpenTopClickListener(AEdit e) {
		editor = e;
	}

    /**
     * Navigates to the top activity and finishes the editor.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
		// Finishing the editor after startActivity means back does not return to it.
		Intent intent = new Intent( editor.getActivityContext(), ATop.class );
		
		// トップ画面へ遷移
		editor.startActivity( intent );
		
		// このActivityをfinishする。
		editor.finish();
	}
}
