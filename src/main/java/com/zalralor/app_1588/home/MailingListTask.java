/*
 * Decides whether to offer the mailing-list sign-up dialog and reports completion to the handler
 * passed in by the caller. execute checks the feedback configuration, a stored flag and the
 * network state. When all three allow it, a dialog fragment is shown; otherwise message 3 is sent
 * at once. The dialog shares the preference and configuration managers and the target handler with
 * the outer task, and it sends message 3 when declined or cancelled.
 */
package com.zalralor.app_1588.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.mailinglist.MailingList;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;

/**
 * Prompts the user once to sign up for the mailing list.
 */
class MailingListTask extends HomeTaskAbstract{

	
	MailingListTask(AbstractActivityII activity, Handler target){
		super(activity, target);
	}
	
	
	@Override
	public void execute() {


		// While the home screen is pausing, nothing is shown and no completion message is sent.
		boolean pausing = ((Home) activity).isPausing();
		if(pausing) return;
		
		boolean hasFeedback = confMan.hasSection("FeedbackViewController");
		boolean shown = prefMan.getBoolean("mailingListPromptShown");
		boolean network = Utils.isNetworkUp();
				
		if(hasFeedback && !shown && network){
			
			// If the activity is finishing, neither the dialog nor message 3 follows.
			if(!activity.isFinishing()){
					
				SignUpPrompt prompt = new SignUpPrompt();
				prompt.show(activity.getSupportFragmentManager(), "sign_up");
			}
			
		}else{
			
			finishTask(3);
		
		}
		
	}

	
	private void finishTask(int message){
		
		// The given code becomes the message's what field, delivered on the target handler's
		// thread.
		Message msg = Message.obtain(target, message);
		msg.sendToTarget();
	}
	
	
	@SuppressLint("ValidFragment")
	private class SignUpPrompt extends DialogFragment{
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// The flag is stored as soon as the dialog is built, so the prompt counts as shown
			// even if it is cancelled later.
			prefMan.setBoolean("mailingListPromptShown", true);
			
			String msg = getString(R.string.mailing_list_header);
			String cmsg = confMan.getValue(R.string.K_CUSTOM_MESSAGE);
			// A non-empty configured message replaces the default header text.
			if(!Utils.isEmpty(cmsg)) msg = cmsg;
			
	    	return new AlertDialog.Builder(activity)
	        .setIcon(R.drawable.icon).setTitle(R.string.mailing_list)
	        .setPositiveButton(R.string.yes,
	       		new DialogInterface.OnClickListener(){      			
	       			@Override
	            	public void onClick(DialogInterface dialog, int whichButton){
		            	Intent intent = new Intent(App.get(), MailingList.class);
		            	startActivity(intent);
	            	}
	            }
	        )
	        .setNegativeButton(R.string.no_thanks,
	        	new DialogInterface.OnClickListener(){
	        		@Override
	        		public void onClick(DialogInterface dialog, int whichButton){
	        			dismiss();
	        			finishTask(3);
	        		}
	        	}
	        )
	       	.setMessage(msg)
	       	.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// A cancelled dialog, for example one closed with the back key, reports completion
			// just as the negative button does.
			finishTask(3);
		}
		
	}
    
	
}
