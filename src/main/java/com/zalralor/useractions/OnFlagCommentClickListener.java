/*
 * Lets the user flag a comment, at most once per listener instance. execute checks connectivity
 * and a local list of already flagged ids, then shows a yes/no confirmation. Confirming records
 * the id and sends a GET request on a background thread, after which a toast is posted back
 * through the handler. The list lives only in this object, so a new listener starts with nothing
 * flagged.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

public class OnFlagCommentClickListener extends MoroActionListener {
	
	public static final String TAG = OnFlagCommentClickListener.class.getName();
	
	private static final int DIALOG_CONFIRM = 1;
	
	/**
	 * Ids confirmed through this instance; because contains is checked before the dialog is shown,
	 * an id is not flagged twice here.
	 */
	private ArrayList<String> flaggedComments = new ArrayList<String>();
	
	private String commentId;
	
	public OnFlagCommentClickListener(Activity activity, String commentId) {
		
		super(activity);
		
		this.commentId = commentId;		
	}	
	
	@Override
	public void execute() {
		execute(commentId);		
	}
	
	public void execute(String listCommentId) {
		
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			
		} else {
			// Overwritten here so the dialog's yes handler and flagComment both use the id passed
			// in.
			commentId = listCommentId;
			
			if (flaggedComments.contains(commentId)) { // Comment has already been flagged
				MoroToast.makeText(R.string.comment_already_flagged, Toast.LENGTH_SHORT, MoroToast.BOTTOM);				
			} else {
				createDialog(DIALOG_CONFIRM).show();
			}
		}
	}
	
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case DIALOG_CONFIRM:
				dialog = new AlertDialog.Builder(activity)
					.setMessage(R.string.flag_message)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							
							// Recorded before the request is sent, so the comment counts as
							// flagged even if the request fails.
							flaggedComments.add(commentId);
							flagComment();
						}                              
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.create();
				
				break;
		}		
		
		dialogs.put(id, dialog);
		return dialog;
	}
		
	private void flagComment() {
		Runnable saveImage = new Runnable() {
			public void run() {		
				// The URL carries the comment id; the response string from the GET request is not
				// used.
				String dataSource = ConfigManager.get().getFlagCommentUrl(commentId);
				
				HttpClient httpClient = HttpClient.get();
				httpClient.makeHttpGetRequestGetString(dataSource);
				
				handler.post(commentFlagged);
			}
		};	
		
		ThreadFactory.newThread(saveImage, Strings.build(new String[] {TAG, "->", "flagComment()"})).start();			
	}
	
	/**
	 * Posted to the handler from the worker thread so the toast is shown on the handler's thread.
	 */
	private Runnable commentFlagged = new Runnable() {
		public void run() {
			MoroToast.makeText(R.string.comment_flagged, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		}
	};

}
