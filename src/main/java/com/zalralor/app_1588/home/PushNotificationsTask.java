package com.zalralor.app_1588.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.gcm.ServerUtilities;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

/**
 * Step in the home task chain; finishTask(3) tells the target handler to move on to the next task.
 */
class PushNotificationsTask extends HomeTaskAbstract {

	static final String TAG = PushNotificationsTask.class.getName();	

	PushNotificationsTask(AbstractActivityII activity, Handler target) {
		super(activity, target);
	}

	@Override
	public void execute() {				
		// If app is pausing in the background when this task executes, don't proceed.
		boolean isPausing = ((Home) activity).isPausing();

		// While pausing no message is sent, so the chain does not advance from this task.
		if(!isPausing){
			boolean declinedPush = prefMan.getBoolean("declined_push", false);

			// Don't do push notification stuff if for moroconnect or if previously declined.
			if (!declinedPush && !isMoroConnect) {
				// Check for the push update flag, if set, register, if not display prompt.	
				if (prefMan.getBoolean("push_updated_33")) {
					registerGCMUser();
					prefMan.remove("push_updated_33");
				}
				// If not moroconnect, display prompt to register for push notificiations.
				else if (!prefMan.getBoolean("registered_gcm") && !activity.isFinishing()) {
					new PushNotificationsPrompt().show(activity.getSupportFragmentManager(), "push_prompt");
					return; // the prompt's buttons move on to the next task
				}
			}
			finishTask(3);
		}
	}

	private void finishTask(int message) {
		Message msg = Message.obtain(target, message);
		msg.sendToTarget();		
	}

	private void registerGCMUser() {
		// checkDevice throws on devices without GCM support; registration is then skipped.
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(activity);
		}
		catch (Exception e) {
			Log.e(TAG, "Exception checking for GCM", e);
			MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_LONG);
			return;
		}

		final String regId = GCMRegistrar.getRegistrationId(App.get());		
		// No registration id yet means a fresh GCM registration; otherwise register with the
		// server only if not done.
		if (Utils.isEmpty(regId)) {				
			GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
		} 
		else if (!GCMRegistrar.isRegisteredOnServer(activity)) {
			ServerUtilities.register(activity, regId);
		}		
	}

	/**
	 * Inner non-static fragment so it can use the task's fields and finishTask().
	 */
	@SuppressLint("ValidFragment")
	private class PushNotificationsPrompt	extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(activity)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.push_settings)
			.setMessage(String.format(getString(R.string.push_message), confMan.getAppName()))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog_, int whichButton) {
					// Accepting clears any earlier decline before registering.
					prefMan.setBoolean("declined_push", false);
					registerGCMUser();
					finishTask(3);
				}
			})
			.setNegativeButton(R.string.no_thanks,new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog_, int whichButton) {
					prefMan.setBoolean("declined_push", true);
					dismiss();
					finishTask(3);
				}
			})
			.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// Cancelling advances the chain without setting declined_push, so the prompt can
			// appear again next time.
			finishTask(3);
		}
	}
}
