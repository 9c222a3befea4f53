/*
 * Fetches a text message from a web endpoint on a background thread and shows it once in a popup.
 * getMessage starts the thread, which downloads the whole body as one string and posts it, if any,
 * through activity.runOnUiThread to displayMessageIfNew. That method keeps every message already
 * shown in a string set in default SharedPreferences and shows only new ones. Callers must set
 * activity before calling getMessage.
 */
package nu.renberen.decim8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

public class MessageCenter {
	// class to use for getting a web message that might need to be displayed
	
	public Context context;
    /**
     * The download thread; updateUI checks its interrupted flag before posting.
     */
    private Thread worker;
    /**
     * Must be set before getMessage, since updateUI posts through it.
     */
    public Activity activity;
    
    
    /**
     * Builds a dialog on the stored context that can only be closed with its Ok button.
     */
    public void showPopupMessage(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set title
		
		alertDialogBuilder.setTitle("Decim8 says..");
		
		// set dialog message
		
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
					dialog.cancel();
				}
			});
			
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
	
		// show it
		alertDialog.show();
    }

    
    public void getMessage(Context context) {
    	// Stored so displayMessageIfNew and showPopupMessage can reach preferences and build the
    	// dialog later on the main thread.
    	this.context = context;
    	 // Create the background thread
        worker = new Thread(new Runnable()
        		
        {  
        	
        	
            // When the thread is started, this is run
            public void run() {
                // This is the background job where we grab whatever
                // string we want from the internet .  In this case we
                // are grabbing a message. 
                updateUI(download());
            }


			// The message is posted to the main thread because the dialog and preference writes in
			// displayMessageIfNew run from there.
			private void updateUI(final String message) {
				
				// only update the UI if the worker hasn't been interrupted and a message came
	            if (worker.isInterrupted() == false && message.length() > 0) {
	            	activity.runOnUiThread(new Runnable() {
					@Override
                    public void run() {
	            		
	            		displayMessageIfNew(message);
	            		
	                    }
	                });
	            }
                
                
			}   // end updateUI


	        // Reads the whole response as UTF-8 text.
	        private String download() {
	            StringBuilder sb = new StringBuilder();
	            try {

	            	    // The address is a setting, so that a run can point it at another server.
	            	    String urlString = PreferenceManager.getDefaultSharedPreferences(context)
	            	    		.getString("messageUrl", "https://messages.example/decim8/messageAndroid.php");
	            	    
	                    //  open a URL connection
	                    URL url = new URL(urlString);
	                    URLConnection conn = url.openConnection();
	                    // The stream is closed on the error path too.
	                    try (InputStream is = conn.getInputStream()) {
	                    
	                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
	                    String line;
	                    while ((line=reader.readLine()) != null) {
	                      // Lines are joined with nothing between them, so a body "a\nb" becomes
	                      // "ab".
	                      sb.append(line);
	                      
	                    }
	                     return sb.toString();
	                    }
	                     
	            } catch (Exception e) {
	                 e.printStackTrace();
	                 // On any failure an empty string is returned, and updateUI posts nothing.
	                 return "";
	            }
	       }
        });
       
        // getMessage returns at once; the popup, if any, appears later.
        worker.start();
       
	}


	/**
	 * Displays message if it hasn't been shown before.
	 */
	public void displayMessageIfNew(String message) {
		
		// check pref to see if message has been posted
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing set counts as empty, so the first message is always shown.
		Set<String> shownMessages = sharedPref.getStringSet("decim8ShownMessages", new HashSet<String>());
		 
		boolean notShown = true;
		// Compares the message with each stored one by exact string match.
		for (String s : shownMessages) {
			if (message.equals(s)) { 
				notShown = false;
			}
		}
		
		// if message has not been shown here 
		if (notShown) {
			// show it
			showPopupMessage(message);
			
			// A new set is written instead of adding to the one getStringSet returned, which
			// SharedPreferences expects callers not to change.
			Set<String> updated = new HashSet<String>(shownMessages);
			updated.add(message);
			// Stored right after showing, so the same text is not shown again on later launches.
			sharedPref.edit().putStringSet("decim8ShownMessages", updated).commit();
		}
		
	}
}
