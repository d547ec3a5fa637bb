/*
 * Drives posting a comment, optionally with a photo, on an item identified by comment type, item
 * id and parent id. execute checks network and login state, then opens one of four dialogs through
 * launchDialog: the comment editor, a progress dialog, a login service picker or a photo source
 * picker. Posting runs on a worker thread that builds body and location parameters and sends a
 * multipart upload when a picture URI is set, or a plain POST otherwise. The result comes back
 * through the Handler. Dialogs are stored by id in the shared map so dismissDialog can close them
 * later, and commentBody keeps the draft text across the photo detour.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.AgeGate;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnCommentClickListener extends MoroActionListener {
	/**
	 * Dialog ids, also used as keys in the dialogs map; they only need to be distinct within this
	 * class.
	 */
	private static final int DIALOG_POST_COMMENT 		= 1;
	private static final int DIALOG_POSTING				= 2;
	private static final int DIALOG_LOGIN 				= 3;
	private static final int DIALOG_CHOOSE_PHOTO_SOURCE = 4;
	public static final String TAG = OnCommentClickListener.class.getName();
	/**
	 * Set from outside through setUploadPictureUri once a photo has been picked; when non-null,
	 * postComment sends a multipart upload and an empty text may be posted.
	 */
	private Uri uploadPictureUri;
	private static Uri capturedImageURI; // outlives the screen, which may be rebuilt while the camera is open
	/**
	 * commentBody carries the draft between dialogs; the three ids default to "0" but the
	 * constructor overwrites them with whatever it is given.
	 */
	private String commentBody, commentType = "0", itemId = "0", parentId = "0";
	/**
	 * Refers to the button in the most recently inflated comment dialog; null until the first
	 * editor is shown.
	 */
	private ImageButton photoButton;
	private DialogOptionsListAdapter optionsListAdapter;
	
	public OnCommentClickListener(Activity activity, String itemId, String parentId,
		String commentType, OnUserActionCommentPost callback) {
		super(callback, activity);
		this.itemId = itemId;
		this.parentId = parentId;
		this.commentType = commentType;
	}
	
	/**
	 * Presses the photo button of the last editor, if one exists, and then stores the URI; no
	 * dialog is reopened here.
	 */
	public void setUploadPictureUri(Uri uri) {
		if (photoButton != null) {
			photoButton.setPressed(true);
		}
		
		uploadPictureUri = uri;
	}
	
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	/**
	 * Retargets this listener to another item before running the usual flow, so one instance can
	 * serve many rows.
	 */
	public void execute(String itemId) {
		this.itemId = itemId;
		execute();
	}
	
	@Override
	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			return;
		}
		
		// Logged-in users go straight to the editor; others with an empty age_gate value go
		// through AgeGate first, and the rest see the login picker.
		if (Utils.isLoggedIn()) {
			launchDialog(DIALOG_POST_COMMENT);
		} else if (Utils.isEmpty(prefMan.getString("age_gate"))) {
			ageGate();
		} else {
			Integer dialogId = DIALOG_LOGIN;
			launchDialog(dialogId);
		}
	}
	
	private void launchDialog(int id) {
		// Dialogs need a live window, so nothing is shown once the activity is finishing.
		if (activity.isFinishing()) {
			return;
		}
		
		LayoutInflater factory = LayoutInflater.from(activity);
		
		switch (id) {
		case DIALOG_POST_COMMENT:
			final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
			final EditText postCommentTxt  = (EditText) postCommentView.findViewById(R.id.post_comment_text);
			// Restores the saved draft, which is how text survives a trip through the photo
			// picker; a null draft leaves the field empty.
			postCommentTxt.setText(commentBody);
			final Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
			photoButton = (ImageButton) postCommentView.findViewById(R.id.photo);
			photoButton.setVisibility(View.VISIBLE);
			photoButton.setOnClickListener( new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	 
			    	// Saves the draft and closes the editor before the photo source picker opens;
			    	// the editor is rebuilt later from commentBody.
			    	commentBody = postCommentTxt.getText().toString();
			    	dismissDialog(DIALOG_POST_COMMENT);
			    	launchDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
			    }
			});
			
			clearText.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	postCommentTxt.setText("");
			    }
			});
			
			String title = App.get().getString(R.string.post_comment);
			
			final AlertDialog postCommentDialog = new AlertDialog.Builder(activity)
								.setTitle(title)
								.setView(postCommentView)
								.setPositiveButton(R.string.post,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// Posting is refused only when the text is empty and
												// no picture is attached; otherwise the text is
												// trimmed before sending.
												if (Utils.isEmpty(postCommentTxt.getText().toString()) && uploadPictureUri == null) {
													MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
												} else {
													commentBody = postCommentTxt.getText().toString().trim();
													// Clearing the field at once leaves commentBody as
													// the only copy of the text while it is sent.
													postCommentTxt.setText("");
													postComment();
												}
												
												ViewBuilder.hideSoftKeyboard(postCommentTxt);
												
											}
										}
										)
										.setNegativeButton(R.string.no_thanks,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												ViewBuilder.hideSoftKeyboard(postCommentTxt);
												postCommentTxt.setText("");
												// Cancel discards the draft so the next editor opens
												// empty.
												commentBody = "";
												dismissDialog(DIALOG_POST_COMMENT);
											}
										})
										.create();
			postCommentTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        		public void onFocusChange(View v, boolean hasFocus) {
			          if (hasFocus) {
			            // Ties the soft keyboard to the text field's focus: shown while focused,
			            // hidden otherwise.
			            postCommentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			          } else {
			            postCommentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			          }
	        		};
	    	  });
			
			// Stored under its id so the photo and cancel buttons can close it through
			// dismissDialog; each new editor replaces the previous entry.
			dialogs.put(DIALOG_POST_COMMENT, postCommentDialog);
			postCommentDialog.show();
			break;

		case DIALOG_POSTING:
			// Not cancellable, so it stays until dismissDialog(DIALOG_POSTING) runs on success or
			// on upload failure.
			ProgressDialog postingDialog = createProgressDialog(R.string.posting, false);
			dialogs.put(DIALOG_POSTING, postingDialog);
			postingDialog.show();
			break;
			
		case DIALOG_LOGIN:
			optionsListAdapter = new DialogOptionsListAdapter(activity);
			List<DialogOptionsListAdapter.OptionItem> options =  new ArrayList<DialogOptionsListAdapter.OptionItem>();
			// Uses the share services list, not the check-in list, and hands the choice to
			// OnSocialClickListener with RequestCodes.COMMENT; with no services only a toast
			// appears.
			List<String> shareServices = ConfigManager.get().getShareServices();
			
			for (String option : shareServices) {
				options.add(optionsListAdapter.new OptionItem(
						option, MenuHelper.getSocialIconResId(option.toLowerCase())));
			}
			
			if (options.size() > 0) {
				optionsListAdapter.setItems(options);
			} else {
				MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT,
						MoroToast.BOTTOM);
				return;
			}

			AlertDialog loginDialog = new AlertDialog.Builder(activity)
								.setTitle(R.string.login_btn)
								.setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(activity, optionsListAdapter, RequestCodes.COMMENT))
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog_, int whichButton) {
										/* User clicked Cancel */
										dismissDialog(DIALOG_LOGIN);
									}
								})
								.create();
			dialogs.put(DIALOG_LOGIN, loginDialog);
			loginDialog.show();

			break;
		
		// Row 0 is take photo and row 1 is choose photo; OnSelectPhotoOptionClickListener relies
		// on that order.
		case DIALOG_CHOOSE_PHOTO_SOURCE:
			optionsListAdapter = new DialogOptionsListAdapter(activity);
			options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
			options.add( optionsListAdapter.new OptionItem(App.get().getString(R.string.take_photo), null));
			options.add( optionsListAdapter.new OptionItem(App.get().getString(R.string.choose_photo), null));
			optionsListAdapter.setItems(options);
			
			AlertDialog photoDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.select_image_source)
				.setSingleChoiceItems(optionsListAdapter, -1, new OnSelectPhotoOptionClickListener())
	        	.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog_, int whichButton) {
	                    	// Cancel reruns execute, which for a logged-in user reopens the editor
	                    	// with the saved draft.
	                    	execute();
	                        /* User clicked Cancel */
	                       dialog_.dismiss();
	                    }
	                })
	                .create();
			
			dialogs.put(DIALOG_CHOOSE_PHOTO_SOURCE, photoDialog);
			photoDialog.show();
			break;
		}
	}
	
	/**
	 * Shows the progress dialog first, then sends on a worker thread named after this class; all
	 * UI work after the request goes back through handler.post.
	 */
	private void postComment() {
		
		launchDialog(DIALOG_POSTING);
		
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("body", commentBody));
				// Coordinates are added only when a recent location is known; each is sent as its
				// Double.toString form, e.g. 51.5 becomes "51.5".
				Location location = LocationHelper.getRecentLocation();
				if (location != null) {
					params.add(new BasicNameValuePair("lat", Double
							.toString(location.getLatitude())));
					params.add(new BasicNameValuePair("lon", Double
							.toString(location.getLongitude())));
				}
				
				// The URL uses commentType, itemId and parentId as they stand when the thread
				// runs.
				String url = ConfigManager.get().getCommentsPostUrl(commentType, itemId, parentId);

				if (uploadPictureUri != null) {
					MultipartPostRequest mpr = new MultipartPostRequest(url, params,
							uploadPictureUri, "image");
					MultipartPostRequest.ReturnCode retCd = mpr.upload();
					
					// Only an http201 return code counts as success for an upload; any other code
					// closes the progress dialog, reopens the editor with the saved draft and
					// skips commentPosted.
					if (!retCd.equals(MultipartPostRequest.ReturnCode.http201)) {
						// The upload did not succeed; keep the comment and let the user retry.
						handler.post(new Runnable() {
							public void run() {
								dismissDialog(DIALOG_POSTING);
								MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
								launchDialog(DIALOG_POST_COMMENT);
							}
						});
						return;
					}
				} else {
					HttpClient httpClient = HttpClient.get();
					httpClient.postRequest(url, params);
				}
				
				// Posted to the Handler because commentPosted touches dialogs and the callback.
				handler.post(commentPosted);
			}
		}, Strings.build(new String[]{ TAG, "->postComment()" })).start();
	}
	
	private ProgressDialog createProgressDialog(int textResId, boolean cancellable) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(textResId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancellable);
		return dialog;
	}
	
	/**
	 * The callback receives the text before commentBody is cleared, so these steps must keep this
	 * order; the attached picture is cleared too, so the next post starts without it.
	 */
	private Runnable commentPosted = new Runnable() {
		public void run() {
			if (callback != null) {
				((OnUserActionCommentPost)callback).onCommentPostedSuccessfully(commentBody);
			}
			commentBody = "";
			uploadPictureUri = null;
			dismissDialog(DIALOG_POSTING);
		}
	};
	
	/**
	 * Returns the MediaStore entry the camera was told to write to, so the activity can read it
	 * when the capture result comes back.
	 */
	public Uri getCapturedImageURI() {
		return capturedImageURI;
	}
	
	private void startGalleryIntent(){
		// Accepts any image type; the pick returns to the activity with request code 118.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		
        activity.startActivityForResult(intent, 118);
	}
	
	private void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image into the new, empty MediaStore
		// entry rather than into the result intent.
		intent.putExtra("return-data", true);
		
		capturedImageURI = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
		
		// If no app can take the capture intent, the error is only logged and capturedImageURI
		// still holds the new entry.
		try {
			activity.startActivityForResult(intent, 117);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "", e);
		}
	}
	
	private void ageGate() {
		Intent intent = new Intent(activity, AgeGate.class);
		// Passes 8 as the resultCode extra, where the check-in flow passes 11; the outcome returns
		// under RequestCodes.AGE_GATE.
		intent.putExtra(IntentExtras.get("resultCode"), 8);
		activity.startActivityForResult(intent, RequestCodes.AGE_GATE);
	}
	
	private class OnSelectPhotoOptionClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog_, int whichButton) {
			// Row 0 starts the camera when the device has one; any other row opens the gallery.
			// The picker closes in every case.
			if (whichButton == 0) {
				if (Utils.isCameraAvailable()) {
					startCameraIntent();
				} else {
					MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
				}
			} else {
				startGalleryIntent();
			}
			
			dialog_.dismiss();
		};
	}
}
