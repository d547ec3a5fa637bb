/*
 * Sends a message to a user, optionally as a reply to a parent message. execute checks
 * connectivity and shows a dialog with a text box, a clear button and a send button. Send trims
 * the text and rejects an empty body with a toast; otherwise it clears the box and posts an empty
 * subject and the body on a background thread to a URL built from userId and parentMessageId. The
 * reply is checked on the handler's thread: "true" notifies an OnUserActionCommentPost callback
 * and shows success, anything else shows an error.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnMessageClickListener extends MoroActionListener {
	
	public static final String TAG = OnMessageClickListener.class.getName();
	
	private static final int DIALOG_POST_MESSAGE = 1;
	private static final int DIALOG_POSTING = 2;
	
	/**
	 * Defaults are replaced by the constructor and, for userId, by setUserId.
	 */
	private String userId = "0";
	
	private String parentMessageId = "0";
	
	/**
	 * Written by the send button on the dialog's thread and read by the worker thread in
	 * postMessage.
	 */
	private String postMessageBody;
	
	/**
	 * Set by the worker thread before messagePosted is posted, so messagePosted sees this
	 * request's reply.
	 */
	private String serverResponse;
	
	public OnMessageClickListener(Activity activity, String userId, String parentMessageId, 
			MoroActionCallback callback) {
		
		super(callback, activity);
		
		this.userId = userId;
		this.parentMessageId = parentMessageId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			
		} else {
			createDialog(DIALOG_POST_MESSAGE).show();
		}		
	}
	
	public Dialog createDialog(int id) {
		AlertDialog dialog = null;
		
        LayoutInflater factory = LayoutInflater.from(activity);
                
        AlertDialog.Builder builder;
		
		switch (id) {
		case DIALOG_POST_MESSAGE:
			// Inflated with no parent; setView places it inside the dialog.
			View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
        			
			final EditText postMessage = (EditText) postCommentView.findViewById(R.id.post_comment_text);
			Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
			
			clearText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postMessage.setText("");
				}
			});
			
			builder = new AlertDialog.Builder(activity)
            	.setTitle(R.string.post_message)            	
            	.setView(postCommentView)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Trimmed first, so whitespace-only input such as "  " has length 0 and
                    	// gets the empty-message toast.
                    	postMessageBody = postMessage.getText().toString().trim();
                    	
                    	if (postMessageBody.length() > 0) {
                    		// Cleared before the request starts; the text to send is already held
                    		// in postMessageBody.
                    		postMessage.setText("");
                    		postMessage();
                    		
                    	} else {
                    		MoroToast.makeText(R.string.error_msg_empty, Toast.LENGTH_SHORT);
                    	}
                    }                              
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	dismissDialog(DIALOG_POST_MESSAGE);
                    }
                });
			
			final AlertDialog messagingDialog = builder.create();
			
			// Whenever the text box gains focus, the soft keyboard is forced visible for this
			// dialog's window.
			postMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						messagingDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});			
            
			dialog = messagingDialog;		
			
            break;
            
		case DIALOG_POSTING:
			// Not cancellable by the user; it is registered in dialogs under its id.
			dialog = createProgressDialog(R.string.posting, false);
			
			dialogs.put(id, dialog);
			break;
		}
		
		return dialog;
	}
	
	private void postMessage() {
		Runnable postMessage = new Runnable() {
			public void run() {				
				String url = ConfigManager.get().getMessagesPostUrl(userId, parentMessageId);
				
		        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("subject", ""));
		        params.add(new BasicNameValuePair("body", postMessageBody));
		        
		        HttpClient httpClient = HttpClient.get();
		        serverResponse = httpClient.postRequest(url, params);
				
				handler.post(messagePosted);
			}
		};
		
		ThreadFactory.newThread(postMessage, Strings.build(new String[] {TAG, "->", 
				"postMessage()"})).start();	
	}
	
	private Runnable messagePosted = new Runnable() {
		public void run() {
			// Only an exact "true" reply counts as a successful send.
			if (serverResponse.equals("true")) {
				// The constructor accepts any MoroActionCallback, so the type is checked before
				// the post-success call.
				if (callback != null && callback instanceof OnUserActionCommentPost) {
					((OnUserActionCommentPost) callback).onCommentPostedSuccessfully("");
				}
				
				MoroToast.makeText(R.string.message_sent_successfully, Toast.LENGTH_SHORT);
				
			} else {
				MoroToast.makeText(R.string.error_sending_message, Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Builds an indeterminate spinner with the given text; cancellable decides whether the back
	 * button can dismiss it.
	 */
	private ProgressDialog createProgressDialog(int textResId, boolean cancellable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(textResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancellable);
        return dialog;
	}	

}
