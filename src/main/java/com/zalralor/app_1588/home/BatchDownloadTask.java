/*
 * Decides at startup whether to prompt for the offline batch download, start it, or skip it, then
 * reports to the target Handler with message 3, or 4 if the prompt cannot be shown. Three
 * preferences carry the state between runs: whether the user was asked, whether they accepted, and
 * whether the download finished. Both prompt answers store "prompted", so the question is asked at
 * most once unless the dialog is cancelled.
 */
package com.zalralor.app_1588.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.zalralor.app_1588.R;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Utils;

//----------------------------------------------------------------------------------
class BatchDownloadTask extends HomeTaskAbstract {
//----------------------------------------------------------------------------------

//	================================================================================
	BatchDownloadTask(AbstractActivityII activity, Handler target) {
//	================================================================================
		
		super(activity, target);
	}

//	================================================================================
	@Override
	public void execute() {
//	================================================================================

		boolean clientUsesBatch = !confMan.getValue(R.string.K_OFFLINE_MODE, "none").equals("none");
		
		// Unlike the other reads, this one passes no default value.
		boolean userAcceptedBatch = prefMan.getBoolean("userAcceptedBatch");
		
		boolean finishedBatch = prefMan.getBoolean("batchDownloadFinished", false);
		
		boolean userPromptedBatch = prefMan.getBoolean("userPromptedForBatchDownload", false);
		
		// Skip when the network is down, offline mode is "none" (also the default when unset), the
		// batch already finished, or the user was asked and declined.
		if (!Utils.isNetworkUp() || !clientUsesBatch|| finishedBatch 
			|| (userPromptedBatch && !userAcceptedBatch)) {
			
			finishTask(3);
		}
		else if (userPromptedBatch && userAcceptedBatch) {
			// The user accepted earlier, so the download starts without asking.
			BatchDownloadManager.get().start(activity);
			finishTask(3);
		}
		else {
			// Only reached when the user was never prompted. If showing the fragment throws, the
			// task still reports, with 4 instead of 3.
			try {
				new BatchPrompt().show(activity.getSupportFragmentManager(), "batch_prompt");
			}
			catch (Exception e) {
				finishTask(4);
			}
		}
	}
	
//	================================================================================
	private void finishTask(int message) {
//	================================================================================
	
		Message msg = Message.obtain(target, message);
		// Message.obtain with a target sets it as the message's handler, and sendToTarget delivers
		// the message there.
		msg.sendToTarget();
	}

//	================================================================================
	private class BatchPrompt extends DialogFragment {
	//================================================================================
			
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
			//================================================================================
					
				return new AlertDialog.Builder(activity)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.offline_caching)
					.setMessage(R.string.offline_caching_question)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							prefMan.setBoolean("userAcceptedBatch", true);
							// With both flags true, later runs take the start-without-asking
							// branch.
							prefMan.setBoolean("userPromptedForBatchDownload", true);
							
							BatchDownloadManager.get().start(activity);
							
							finishTask(3);
						}
					})
					.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							prefMan.setBoolean("userAcceptedBatch", false);
							// Storing prompted=true with accepted=false makes later runs take the
							// skip branch.
							prefMan.setBoolean("userPromptedForBatchDownload", true);
							
							dialog.dismiss();
							
							finishTask(3);
						}
					})
					.create();
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				super.onCancel(dialog);
				// A cancel reports 3 but writes no preferences, so the prompt appears again on the
				// next run.
				finishTask(3);
			}
	}
}
