/*
 * AsyncTask that brackets AEdit.saveEditedImage with a spinner dialog. onPreExecute shows the
 * spinner on the UI thread, doInBackground runs the save, and onPostExecute swaps the save panels
 * and dismisses the spinner. The task reads and writes AEdit fields directly (saveFailed,
 * selectSaveLayout, snsLayout), so those must exist before execute is called.
 */
package jp.co.valdelix.android.app.quick;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

/**
 * Runs saveEditedImage off the UI thread behind a spinner, then replaces selectSaveLayout
 * with snsLayout.
 */
public class SaveTask extends AsyncTask<String, Integer, Long>{
	
	final AEdit aEdit;
	
    final String tag = "MyAsyncTask";
    
    ProgressDialog progressDialog;
    Context context;

    public SaveTask (AEdit a,Context context){
    	aEdit = a;
        this.context = context;
    }

    // doInBackground()が呼ばれる前に呼ばれる
    @Override protected void onPreExecute() {
    	// The Holo light theme is used from Honeycomb on. context must be able to show a dialog.
    	if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB) {
    		progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
    	} else {
    	    progressDialog = new ProgressDialog(context);
    	}
        // The message comes from aEdit's resources, not from context.
        progressDialog.setMessage(aEdit.getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    @Override protected Long doInBackground(String... arg0) {
        // Fixed value; onPostExecute does not read it.
        long result = 123;
        
        try {
            
            // Exceptions are swallowed. onPostExecute checks aEdit.saveFailed and, if it is set,
            // calls saveEditedImage again on the UI thread.
            aEdit.saveEditedImage();
            
        } catch ( Exception ex ) {
        	
        }
        
        return result;
    }

    // doInBackground()の処理が終わった時
    @Override protected void onPostExecute(Long result) {
        
        if ( aEdit.saveFailed ) {
	        aEdit.saveEditedImage();
        }
        
        // These two views are switched whether or not the retry above succeeded.
        aEdit.selectSaveLayout.setVisibility( View.GONE );
        aEdit.snsLayout.setVisibility( View.VISIBLE );
        
        // Dismissed last, so the spinner also covers the retried save.
        progressDialog.dismiss();
    }

}
