/*
 * Runs a share flow for one item: a check on the age_gate preference, then a network check, then a
 * background request for the share text, an optional image save and media scan, and finally a
 * chooser of share targets. execute, shareLike and shareComment all enter through share().
 * determineAction builds chooserThread but does not start it; onPostExecute or onScanCompleted
 * starts it, so messageBody, shareUrl and savedImagePath are filled before the thread reads them.
 * The setters must be called before a share begins, because the background threads read these
 * fields directly.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.AgeGate;
import com.zalralor.app_1588.user.SocialAccounts;
import com.zalralor.app_1588.user.SocialShare;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.models.DataRow;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OnShareClickListener extends MoroActionListener implements MediaScannerConnection.MediaScannerConnectionClient {

	public static final String TAG = OnShareClickListener.class.getName();

	private static final Bitmap.CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

	private DataRow calendarItem;  // only set when user is sharing a calendar item
	
	private DataRow contactItem;	// only set when user is sharing a contact item
	
	/**
	 * Sent to the server as item_guid, used as the saved PNG's file name and passed to
	 * SocialShare.
	 */
	private String itemId;
	
	/**
	 * When set and the share is not a like, the image is saved to disk before the chooser opens.
	 */
	private String imageUrl;
	
	/**
	 * Either given by the caller or filled by saveImage. When it is non-empty, native targets send
	 * it as a file stream and an image-view target is added.
	 */
	private String savedImagePath;
	
	private String itemType;
	
	/**
	 * Set by execute, shareLike or shareComment before share runs; sent to the server and used as
	 * the title fallback.
	 */
	private String shareType;
	
	private String shareTitle;
	
	/**
	 * When empty at share time, the background task fills it from the server response or a generic
	 * fallback.
	 */
	private String messageBody;

	/**
	 * Starts empty so the SocialShare extra is still a string when the server request fails.
	 */
	private String shareUrl = "";

	/**
	 * Keeps only mail packages among native apps and leaves out every added target.
	 */
	private boolean emailOnly;
	
	/**
	 * On Honeycomb and later, leaves out all native ACTION_SEND apps, so only the added targets
	 * remain.
	 */
	private boolean socialOnly;
	
	/**
	 * A new thread is built on each determineAction and started once. While it is alive, share()
	 * ignores further calls.
	 */
	private Thread chooserThread;
	
	/**
	 * Created in init with this listener as its client; it is connected only after an image has
	 * been saved.
	 */
	private MediaScannerConnection mediaScannerConnection;
		
	private ProgressDialog loadingDialog;
	
	
	public OnShareClickListener(Activity activity, String itemId, String itemType) {
		super(activity);
		init(itemId, itemType);
	}
	
	public OnShareClickListener(Activity activity, String itemId, String itemType, OnUserActionSharing callback) {
		super(activity);
		this.callback = callback;
		init(itemId, itemType);
	}
	
	private void init(String _itemId, String _itemType) {
		mediaScannerConnection = new MediaScannerConnection(App.get(), this);
		itemId = _itemId;
		itemType = _itemType;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSavedImagePath(String savedImagePath) {
		this.savedImagePath = savedImagePath;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
	
	public void setContactItem(DataRow item) {
		this.contactItem = item;
	}

	public void setCalendartItem(DataRow item) {
		this.calendarItem = item;
	}

	public void setEmailOnly(boolean emailOnly) {
		this.emailOnly = emailOnly;
	}

	public void setSocialOnly(boolean socialOnly) {
		this.socialOnly = socialOnly;
	}
	
	/**
	 * A like never triggers the image save in onPostExecute.
	 */
	public void shareLike() {
		shareType = "like";
		share();
	}

	/**
	 * The comment text becomes the share title, not messageBody, so the server message is still
	 * fetched when messageBody is empty.
	 */
	public void shareComment(String messageBody) {
		shareType = "comment";
		this.shareTitle = messageBody;
		share();
	}
	
	public void execute() {
		if (Utils.isEmpty(itemType)) {
			shareType = "item";
		} else {
			shareType = itemType;
		}
		
		share();
	}

	private void share() {
		// Ignores a click while an earlier chooser thread is still running.
		if (chooserThread != null && chooserThread.isAlive()) {
			return;
		}
		
		// Does nothing when either the config or the debug switch turns social sharing off.
		if (!ConfigManager.get().isSharingEnabled() || !Debug.SOCIAL_ENABLED) {
			return;
		}

		// Until the age_gate preference holds a value, the user is sent to the age gate instead,
		// and the share is not resumed here.
		if (Utils.isEmpty(prefMan.getString("age_gate"))) {
			ageGate();
		} else {
			determineAction();
		}
	}

	private void ageGate() {
		Intent intent = new Intent(activity, AgeGate.class);
		intent.putExtra(IntentExtras.get("resultCode"), 7);
		activity.startActivityForResult(intent, RequestCodes.AGE_GATE);
	}
	
	private void determineAction() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
		} else {
			// The thread is only built here. onPostExecute or onScanCompleted starts it once
			// messageBody and any saved image are ready.
			chooserThread = ThreadFactory.newThread(new Runnable() {
				
				@Override
				public void run() {
					Context context = App.get();
					List<Intent> targetedShareIntents = new ArrayList<Intent>();
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// Lists every installed activity that accepts a plain-text ACTION_SEND; these
					// become the native share targets.
					List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
					
					// With socialOnly set on Honeycomb or later, this block is skipped and only
					// the app's own targets follow.
					if (!resInfo.isEmpty() && (!socialOnly || Versions.preHoneycomb())) {
					    for (ResolveInfo resolveInfo : resInfo) {
					    	String packageName = resolveInfo.activityInfo.packageName;
					    	Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					    	targetedShareIntent.setPackage(packageName);
					    	targetedShareIntent.setType("text/plain");

					    	// set intent params for targeted share options
					    	targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(activity.getString(R.string.share_subject), ConfigManager.get().getAppName()));
					    	targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
					    	targetedShareIntent.putExtra("sms_body", messageBody); // ... for sms
					    	
					    	// With an image saved, each native target gets it as a file stream and
					    	// switches to an image type.
					    	if (!Utils.isEmpty(savedImagePath)) {
					    		targetedShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + savedImagePath));
					    		targetedShareIntent.setType("image/*");
					    	}
					    	
					    	// filter out seperately added services
					    	if (!packageName.contains("facebook")
					    			&& !packageName.contains("twitter")
					    			&& !packageName.contains("weibo")
					    			&& !packageName.contains("renren")
					    			&& (!emailOnly || (packageName.contains("mail") || packageName.contains("com.google.android.gm")))) {
						    	// With emailOnly, only packages whose names contain mail, or the
						    	// Gmail package, pass. For example, com.example.mail is kept and
						    	// com.example.sms is dropped.
						    	targetedShareIntents.add(targetedShareIntent);
					    	}
					    }
					}

					// Configured services, calendar, contact and image-view targets are only added
					// when the share is not limited to email.
					if (!emailOnly) {
						// add in any services added to the config file
						if (Debug.SOCIAL_ENABLED) {
							for (String shareService : ConfigManager.get().getShareServices()) {
								// Each configured service name is lower-cased before it is matched
								// and used as a resource name.
								targetedShareIntents.add(buildSocialIntent(shareService.toLowerCase()));
							}
						}

						if (null != calendarItem) {
							// Passes city and state, the body, venue and address, then the start
							// and end times, each adjusted with the item's timezone value.
							Intent shareIntent_ = ShareActionHelper.createCalendarIntent(
								Strings.build(calendarItem.getValue(R.string.K_CITY), " " , calendarItem.getValue(R.string.K_STATE)),
								calendarItem.getValue(R.string.K_BODY),
								Strings.build(calendarItem.getValue(R.string.K_VENUE), " " , calendarItem.getValue(R.string.K_ADDRESS)),
								DateUtil.adjustTimeZone(calendarItem.getValue(R.string.K_TIMESTAMP), calendarItem.getValue(R.string.K_TIMEZONE)),
								DateUtil.adjustTimeZone(calendarItem.getValue(R.string.K_END), calendarItem.getValue(R.string.K_TIMEZONE)));
							targetedShareIntents.add(shareIntent_);
						}
						
						if (null != contactItem) {
							// Offers to insert or edit a contact prefilled with the item's name
							// and phone.
							Intent shareIntent_ = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							shareIntent_.setType("vnd.android.cursor.item/person");
						    shareIntent_.putExtra(ContactsContract.Intents.Insert.NAME, contactItem.getValue("name"));
						    shareIntent_.putExtra(ContactsContract.Intents.Insert.PHONE, contactItem.getValue("phone"));
							targetedShareIntents.add(shareIntent_);
						}
						
						if (!Utils.isEmpty(savedImagePath)) {
							// Lets the user open the saved image in a viewer.
							Intent shareIntent_ = new Intent();
							shareIntent_.setAction(Intent.ACTION_VIEW);
							shareIntent_.setType("image/*");
							shareIntent_.setDataAndType(Uri.parse("file://" + savedImagePath), "image/*");
							targetedShareIntents.add(shareIntent_);
						}
					}
					
					// An empty list shows nothing. Otherwise the first intent becomes the
					// chooser's main target and the rest are added as initial entries. For
					// example, [mail, sms, twitter] gives a chooser over mail with sms and twitter
					// added.
					if (!targetedShareIntents.isEmpty()) {
						Intent chooserIntent = targetedShareIntents.remove(0);
						chooserIntent = Intent.createChooser(chooserIntent, activity.getString(R.string.share));
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
						activity.startActivityForResult(chooserIntent, RequestCodes.SHARE);
					}
				}
			}, Strings.build(TAG, "->", "share()"));
			
			new AsyncTask<Void,Void,Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					// Only asks the server when no body was set, so a caller-provided body skips
					// the request and leaves shareUrl empty.
					if (Utils.isEmpty(messageBody)) {
						HttpClient httpClient = HttpClient.get();
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

						nameValuePairs.add(new BasicNameValuePair("share_type", shareType));
						nameValuePairs.add(new BasicNameValuePair("item_type", itemType));
						
						// An empty title falls back to the share type. This also changes the title
						// later put into SocialShare intents.
						if (Utils.isEmpty(shareTitle)) {
							shareTitle = shareType;
						}
						
						nameValuePairs.add(new BasicNameValuePair("item_title", shareTitle));
						
						if (!Utils.isEmpty(itemId)) {
							nameValuePairs.add(new BasicNameValuePair("item_guid", itemId));
						}
						
						nameValuePairs.add(new BasicNameValuePair("post_type", "facebook"));
						nameValuePairs.add(new BasicNameValuePair("split_message", "1"));
						
						try {
							// Any network or JSON failure is logged and ignored. If the body was
							// read before share_url failed, the body is kept.
							String result = httpClient.postRequest(ConfigManager.get().getShareMessageUrl(), nameValuePairs);
										
							JSONObject jObj = new JSONObject(result);
							messageBody = jObj.getString("body");
							shareUrl = jObj.getString("share_url");
						} catch (Exception e) {
							Log.v(TAG, "", e);
						}
						
						if (Utils.isEmpty(messageBody)) {
							//Fall back on generic message
							messageBody = ShareActionHelper.makeShareEmailBody(messageBody, shareTitle, shareType);
						}
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// Non-like shares with an image URL save the image first, and the chooser then
					// starts from onScanCompleted. If the activity is finishing, neither happens
					// and the share ends here.
					if (!Utils.isEmpty(imageUrl) && !shareType.equals("like")) {	//save image for share and show loading modal
						if (!activity.isFinishing()) { //check if activity is finishing
							showLoadingDialog();
							saveImage();
						}
					} else if (chooserThread != null && !chooserThread.isAlive()) {
						chooserThread.start();
					}
				}
				
			}.execute();
		}
	}
	
	/**
	 * Returns a chooser entry for one configured service. If the user is not logged in to twitter,
	 * weibo or renren, the entry opens the account screen; otherwise it opens the SocialShare
	 * screen.
	 */
	private LabeledIntent buildSocialIntent(String service) {
		Context context = App.get();
		Intent intent = null;
		
		if (service.equalsIgnoreCase("twitter") && !prefMan.getBoolean("isLoggedInTwitter")) {
			intent = new Intent(App.get(), SocialAccounts.class);
		} else if (service.equalsIgnoreCase("weibo") && !Utils.isLoggedIn("weibo_token", "weibo_exp")) {
			intent = new Intent(App.get(), SocialAccounts.class);
		} else if (service.equalsIgnoreCase("renren") && !Utils.isLoggedIn("renren_token", "renren_exp")) {
			intent = new Intent(App.get(), SocialAccounts.class);
		}

		if (intent == null) {
			intent = createSocialShareIntent(service);
		}
		
		// Both branches carry the service name and the same custom action.
		intent.putExtra(IntentExtras.get("accountType"), service);
		intent.setAction("com.zalralor.app_1588.SOCIAL_SHARE");
		
		// Label and icon are the string and drawable resources named after the service; for
		// example, twitter looks up R.string.twitter and R.drawable.twitter. getIdentifier returns
		// 0 when no such resource exists.
		return new LabeledIntent(intent, context.getApplicationContext().getPackageName(),
				context.getResources().getIdentifier(service , "string", App.get().getApplicationContext().getPackageName()),
				context.getResources().getIdentifier(service , "drawable", App.get().getApplicationContext().getPackageName()));
	}
	
	/**
	 * Packs everything the share screen needs. The saved image path is only sent for photocard
	 * shares, while the image URL is always sent.
	 */
	private Intent createSocialShareIntent(String service) {
		Intent intent = new Intent(App.get(), SocialShare.class);
		
		intent.putExtra(IntentExtras.get("accountType"), service);
		intent.putExtra(IntentExtras.get("shareItemId"), itemId);
		intent.putExtra(IntentExtras.get("shareType"), shareType);
		intent.putExtra(IntentExtras.get("shareTitle"), shareTitle);
		intent.putExtra(IntentExtras.get("shareContentDescription"), messageBody);
		intent.putExtra(IntentExtras.get("shareContentUrl"), shareUrl);
		if ("photocard".equals(shareType)) {
			intent.putExtra(IntentExtras.get("shareImagePath"), savedImagePath);
		}
		intent.putExtra(IntentExtras.get("shareImageUrl"), imageUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		return intent;
	}
	
	/**
	 * Opens one service's share screen directly, without the age gate, network check, server text
	 * or chooser.
	 */
	public void socialShare(String service) {
		activity.startActivityForResult(createSocialShareIntent(service), RequestCodes.SHARE);
	}
	
	private void showLoadingDialog() {
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(activity.getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
	}
	
	/**
	 * Does nothing when no dialog is showing. Clearing the field keeps a second call from
	 * dismissing the same dialog again.
	 */
	private void destroyLoadingDialog() {
		if (null != loadingDialog) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Writes the image to the app-name folder on external storage as itemId plus .png, on a
	 * background thread. For example, itemId 42 gives .../AppName/42.png.
	 */
	private void saveImage() {
		ThreadFactory.newThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String filepath = Strings.build(Environment.getExternalStorageDirectory().
							toString(), "/", ConfigManager.get().getAppName(), "/");
					String filename = Strings.build(itemId, ".png");
					String fullfilepath = Strings.build(filepath, filename);
					
					// When the file cannot be made, the failure path runs instead of the write.
					if (Utils.ensureFileExists(fullfilepath)) {
						OutputStream outstream = new FileOutputStream(fullfilepath);
						Bitmap bitmap = ImageAccess.get().getImage(imageUrl);
						boolean success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream);
						outstream.close();
						
						// The path is stored and the scanner connected only when compression
						// succeeded, so the chooser attaches only a complete file.
						if (success) {
							savedImagePath = fullfilepath;
							mediaScannerConnection.connect();
						} else {
							saveImageFailed();
						}
					} else {
						saveImageFailed();
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception saving image to disk", e);
					saveImageFailed();
				}
			}
		}, Strings.build(TAG, "->", "saveImage()")).start();
	}
	
	private void saveImageFailed() {
		// Posts to the inherited handler so the dialog dismissal and the toast run on that
		// handler's thread, not on the save thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				destroyLoadingDialog();
				toast(R.string.error_try_again);				
			}
		});
	}
	
	private void toast(final int errorMessageResId) {
		MoroToast.makeText(errorMessageResId, Toast.LENGTH_SHORT);
	}
	
	/* MediaScannerConnectionClient methods (scan image to share) */
	@Override
	public void onMediaScannerConnected() {
		// Scans the saved file with no MIME type given; the result arrives in onScanCompleted.
		mediaScannerConnection.scanFile(savedImagePath, null);		
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnects and removes the loading dialog before either outcome.
		mediaScannerConnection.disconnect();
		
		destroyLoadingDialog();
		
		// A null URI means the scan failed. That case is handled like a failed save, and no
		// chooser opens.
		if (null != uri) {	//request scan success
			chooserThread.start(); // begin sharing
		} else {
			saveImageFailed();
		}
	}

}
