/*
 * Presents a push notification as a dialog. processExtras reads the id, message, title, queue id
 * and action URL from the extras, and a background task then makes sure the config manager exists.
 * On success, resume clears the status-bar notification and shows the dialog; otherwise the
 * activity finishes. Pressing OK sends a tracking request on a new thread when a queue id is set,
 * opens the action URL if there is one, and closes the popup.
 */
package com.zalralor.app_1588;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

public class NotificationServicePopup extends AbstractActivity {
	
	public static final String TAG = NotificationServicePopup.class.getName();
		
	private int notificationId;
	private String message, title, queueId, actionUrl;
	private NotificationManager noteMan;
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_NOTIFICATION = 0;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_service_popup);
        
        //set initial color
        LinearLayout windowContainer = (LinearLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
        
        processExtras();
        // The dialog waits for this task, since its title fallback and the tracking URL both need
        // the config manager.
        new RetrieveConfigurationTask().execute();
	}
    
    
    private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void> {
    	

		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs off the main thread and builds config only when none is loaded; otherwise the
			// task does nothing.
			if (confMan == null) {
				ConfigHelper.get().initConfigModel();
				initConfigManager();
				Log.v(TAG, "Corner case - if at all, where configMan is null because there is no data on disk. Attempting to fetch tab data.");
			}
			
			return null;
		}
    	
		@Override
		protected void onPostExecute(Void result) {
			//Config manager couldnt be initialized
			if (confMan == null) {
				// Without a config manager there is no app name or tracking URL, so the popup
				// closes without showing anything.
				handler.post(finish);
				
			} else { 
				handler.post(resume);
			}
		}
    }
    
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processExtras();
	}
	
	private void processExtras() {
		if (extras != null) {
			// A missing key leaves the id at 0 and the strings null. Null extras keep the earlier
			// values.
			notificationId = extras.getInt(IntentExtras.get("id"));
			message = extras.getString(IntentExtras.get("message"));
			title = extras.getString(IntentExtras.get("title"));
			queueId = extras.getString(IntentExtras.get("queueId"));
			actionUrl = extras.getString(IntentExtras.get("action"));
		}
	}
	
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch(id) {
	    	case DIALOG_NOTIFICATION:
	    		dialog = new AlertDialog.Builder(this)
	                .setIcon(R.drawable.icon)
	                .setTitle(title)
	                .setMessage(message)
	                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                	  // Tracking is sent only for notifications that carry a queue id.
	                	  if (!Utils.isEmpty(queueId)) trackPush(); 
	                	  if (Utils.isEmpty(actionUrl)) {
	                		  finish();
	                	  } else { 
	                		  // The popup closes right after handing off the URL, just as it does
	                		  // when there is no action.
	                		  new LaunchActionHelper(NotificationServicePopup.this, actionUrl, "RecentActivity").run();
	                		  finish();
	                	  }
	                  } 
	                })
	                .create();
	    	break;
        }
        return dialog;
	}
	
	private void trackPush() {
         ThreadFactory.newThread(new Runnable() {
        	 public void run() {
        		 // The label is "queue-" plus the id, so queue id "42" gives "queue-42". The
        		 // request runs on its own named thread, and the returned string is not used.
        		 String url = confMan.getTrackingUrl("Push", Strings.build(new String[]{"queue-",queueId}));
        		 HttpClient httpClient = HttpClient.get();
        		 httpClient.makeHttpGetRequestGetString(url);
        	 }	 
         }, Strings.build(new String[]{TAG,"->","trackPush()"})).start();	
	}
	
	/**
	 * Clears the status bar notification and shows its dialog
	 */
	private Runnable resume = new Runnable() {
		public void run() {
		
			//Fall back to the app name when no title was sent
			if (Utils.isEmpty(title)) {
				// The title has to be filled in before showDialog, because onCreateDialog passes
				// it to the builder.
				title = confMan.getAppName();
			} 
			
			//Remove Notification from status bar
			noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Uses the id read from the extras, which is 0 when none was sent.
			noteMan.cancel(notificationId);
			
			showDialog(DIALOG_NOTIFICATION);
		}
	};
	
	/**
	 * Config manager could not be initialized
	 */
	private Runnable finish = new Runnable() {
		public void run() {
			finish();
		}
	};
}
