/*
 * Shows a disclaimer that must be accepted before startup goes on. execute skips it and posts
 * message 3 when the use_disclaimer resource is off or the stored hasAcceptedDisclaimer flag is
 * true; otherwise a non-cancelable DisclaimerDialog takes over. Accepting stores true and posts 3,
 * while declining stores false and posts 2.
 */
package com.zalralor.app_1588.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

class DataDisclaimerTask extends StartupTaskAbstract {
    static final String TAG = DataDisclaimerTask.class.getName();
    
    private PreferenceManager prefMan = PreferenceManager.get();
    private FragmentActivity activity;
    
    
    DataDisclaimerTask(FragmentActivity activity, Handler target) {
    	super(target);
		this.activity = activity;
    }
    
    public void execute() {
    	boolean showDisclaimer = Utils.isTrue(App.get().getString(R.string.use_disclaimer));
		// Both conditions must hold, so one acceptance skips the dialog on every later startup.
		if (showDisclaimer & !prefMan.getBoolean("hasAcceptedDisclaimer")) {
			DisclaimerDialog discDialog = new DisclaimerDialog();
			// Non-cancelable so back or an outside tap cannot close it; only one of the two
			// buttons, each posting a message, ends it.
			discDialog.setCancelable(false);
			discDialog.show(activity.getSupportFragmentManager(), "disclaimer");
		} else {
        	Log.i(TAG, "No disclaimer used");

    		Message msg = Message.obtain(Main.getStartupHandler(), 3);
    		msg.sendToTarget();
		}
    }
    
	/**
	 * Static so the fragment manager can recreate it; it reaches the activity through getActivity
	 * rather than through an outer instance.
	 */
	public static class DisclaimerDialog extends DialogFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				dismiss(); // restored on a new Main, whose start runs again and asks anew
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon)
				.setMessage(R.string.application_disclaimer_text)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i(TAG, "User accepted dislcaimer");
						
						PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", true);
						
						Message msg = Message.obtain(Main.getStartupHandler(), 3);
						msg.sendToTarget();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int whichButton) {
						Log.w(TAG, "User rejected dislcaimer. Aborting.");

						// Stored as false so the disclaimer is shown again on the next startup.
						PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", false);
						DisclaimerDialog.this.dismiss();

						Message msg = Message.obtain(Main.getStartupHandler(), 2);
						msg.sendToTarget();
					}
				})
				.create();
		}
	}
}
