/*
 * Deletes a comment after the user confirms in a yes/no dialog. execute() without arguments uses
 * the id given to the constructor, while execute(String) replaces it, so one listener can serve
 * several rows. Confirming sends a GET to the configured delete URL on a worker thread. It then
 * posts commentDeleted to the Handler, which notifies the callback if one was given.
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

public class OnDeleteCommentClickListener extends MoroActionListener {
	private static final int DIALOG_CONFIRM = 1;
	
	private String commentId;
	
	public static final String TAG = OnDeleteCommentClickListener.class.getName();
	
	public OnDeleteCommentClickListener(Activity activity, String commentId, OnUserActionCommentDelete callback) {
		super(callback, activity);
		this.commentId = commentId;
	}
	
	public void execute() {
		execute(commentId);
	}
	
	/**
	 * Offline, only the toast is shown and commentId keeps its previous value.
	 */
	public void execute(String listCommentId) {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		} else {
			commentId = listCommentId;
			createDialog(DIALOG_CONFIRM).show();
		}
	}

	/**
	 * For any id other than DIALOG_CONFIRM, null is stored in the map and returned.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
			case DIALOG_CONFIRM:
				dialog = new AlertDialog.Builder(activity).setMessage(R.string.delete_comment)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog_, int whichButton) {
							// The confirm dialog closes before the request starts, and no progress
							// dialog is shown while deleting.
							dialog_.dismiss();
							deleteComment();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog_, int whichButton) {
							dialog_.dismiss();
						}
					})
					.create();
				break;
				
		}
		
		dialogs.put(id, dialog);
		
		return dialog;
	}
	
	private void deleteComment() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String url = ConfigManager.get().getCommentsDeleteUrl(commentId);
				HttpClient httpClient = HttpClient.get();
				// The response string is not used; the callback is posted once this call returns.
				httpClient.makeHttpGetRequestGetString(url);
				handler.post(commentDeleted);
			}
		}, Strings.build(new String[]{ TAG, "->", "deleteComment()" })).start();
	}
	
	private Runnable commentDeleted = new Runnable() {
		public void run() {
			if (callback != null) {
				((OnUserActionCommentDelete)callback).onCommentDeletedSuccessfully();
			}
		};
	};
}
