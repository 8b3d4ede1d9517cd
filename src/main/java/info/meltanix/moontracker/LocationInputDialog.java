/*
 * Shows a dialog with a text field where the user types a place name, looks that place up on a
 * background task and hands the result back to the host activity. The host must implement
 * LocationInputDialogListener. An editor action on the field starts GetCityData, which stores the
 * found coordinates in lat and lon and then dismisses the dialog. The listener is called from
 * onPause, so it runs when the dismissal takes the fragment down, and it reads lat and lon from
 * the fragment it is given.
 */
package info.meltanix.moontracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import info.meltanix.core.essentials.LocaleEssentialsAndroid;

public class LocationInputDialog extends DialogFragment  {
	/**
	 * These stay 0.0 until a lookup succeeds. They are written on the background thread and read
	 * by the listener after dismissal.
	 */
	protected double lat = 0.0, lon = 0.0;
	LocationInputDialogListener listener; 

	public interface LocationInputDialogListener {
		public void onLocationSelected(DialogFragment dialog) ;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clearer message when the host activity does not
			// implement the listener.
			listener=(LocationInputDialogListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement LocationInputDialogListener");
		}
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// When the instance is retained, clearing the dismiss message keeps the dialog's teardown
		// from sending it.
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		// Runs on every pause, not only after a lookup, so the listener may see the unchanged 0.0
		// values.
		listener.onLocationSelected(LocationInputDialog.this);
		super.onPause();
	}
	
	private View view;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    view = getActivity().getLayoutInflater().inflate(R.layout.locationinputdialog, null);
	    ((EditText) view.findViewById(R.id.LocationInput)).setOnEditorActionListener(  
	    	new EditText.OnEditorActionListener() {
	    		public boolean onEditorAction(
    				TextView view, 
    				int actionId,
    				KeyEvent event
	    		) {
	    			// Look up the typed location; the task checks for the done action,
	    			// an unspecified action or a pressed enter key
	    			new GetCityData(actionId,event,view.getText().toString()).execute(); 
	    			return false;
	    		}  
	    	}  
		);

		builder.setView(view);
	    
		final AlertDialog alertDialog = builder.create();
		// Touches outside the dialog do not close it, so dismissal normally comes from the lookup
		// task.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.getWindow().setSoftInputMode(
	    	LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
	    );

	    return alertDialog;
	}

	private class GetCityData extends AsyncTask<Void, Void, Void> {
			private final int actionId;
			private final String place;
			private final KeyEvent event;
			
			public GetCityData(int actionId, KeyEvent event,String place) {
	            this.actionId=actionId;
	            this.place=place;
	            this.event=event;
	        }
			
			@Override
			protected void onPreExecute() {
		        super.onPreExecute();

			}			
			
            @Override
            protected Void doInBackground(Void... unused) {
        		 // The lookup runs only for done, unspecified, or an Enter key-down. Otherwise lat
        		 // and lon keep their values, but onPostExecute still dismisses the dialog.
        		 if (
        	 		actionId == EditorInfo.IME_ACTION_DONE ||
        			actionId == EditorInfo.IME_ACTION_UNSPECIFIED || 
        	 			(
        	 				event != null &&
        	 				event.getAction() == KeyEvent.ACTION_DOWN && 
        	 				event.getKeyCode() == KeyEvent.KEYCODE_ENTER
        	 			) 
        		 ) {
        			 // The result is read as latitude at index 0 and longitude at index 1, so it
        			 // must hold at least two elements.
        			 double[] latlon=LocaleEssentialsAndroid.getLocation(place);
        			 
        			 lat=latlon[0];
        			 lon=latlon[1];
        		 }
        		 
                 return(null);
            }
            
            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);

	            // Skips dismissing when the fragment was already removed while the task ran.
	            if (isAdded()) dismiss();
            }
    } 	
	
}
