/*
 * Builds a share message from the launching intent's extras, lets the user edit it in a dialog,
 * and sends it to the backend on a worker thread with the stored credentials for the named
 * service. The message is the description, else the title, with the content URL added when it is
 * not already in the text. With an image path the share goes as a multipart upload, otherwise as a
 * plain form post. The outcome returns to the main thread through the handler. The Post button,
 * the Cancel button and a cancelled dialog all end in done, which sets the result and finishes the
 * activity.
 */
package com.zalralor.app_1588.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.ResultCodes;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a share to a social service (accountType) through the backend, after the user has edited the
 * message. Result 125 when it was posted, 126 when it was cancelled or failed.
 */
public class SocialShare extends Activity {
	public static final String TAG = SocialShare.class.getName();

	/**
	 * Created while the activity is built on the main thread, so the worker's outcome posted
	 * through it runs on the UI thread that owns the dialog.
	 */
	private Handler handler = new Handler();
	private String service, itemId, shareType, shareTitle, contentUrl, imagePath;
	private EditText messageEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		service = extras.getString(IntentExtras.get("accountType"));
		itemId = extras.getString(IntentExtras.get("shareItemId"));
		shareType = extras.getString(IntentExtras.get("shareType"));
		shareTitle = extras.getString(IntentExtras.get("shareTitle"));
		contentUrl = extras.getString(IntentExtras.get("shareContentUrl"));
		imagePath = extras.getString(IntentExtras.get("shareImagePath"));

		// A missing or empty description falls back to the title, or to an empty string. For
		// example, a description "Great read" with a content URL not already in it becomes "Great
		// read", a space, then the URL.
		String message = extras.getString(IntentExtras.get("shareContentDescription"));
		if (Utils.isEmpty(message)) {
			message = Utils.isEmpty(shareTitle) ? "" : shareTitle;
		}
		if (!Utils.isEmpty(contentUrl) && !message.contains(contentUrl)) {
			message = Strings.build(message, " ", contentUrl);
		}
		messageEdit = new EditText(this);
		messageEdit.setText(message);

		// The EditText is the dialog's only view, and its text when Post is pressed is what gets
		// sent, so the user's edits replace the built message.
		new AlertDialog.Builder(this)
			.setTitle(R.string.share)
			.setView(messageEdit)
			.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					post(messageEdit.getText().toString());
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					done(false);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					done(false);
				}
			})
			.show();
	}

	/**
	 * The form fields are built here on the main thread from the values read in onCreate.
	 * Credential fields are added only for the four services named below; any other service value
	 * sends none.
	 */
	private void post(final String message) {
		MoroToast.makeText(R.string.posting, Toast.LENGTH_SHORT);
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("post_type", service));
		params.add(new BasicNameValuePair("share_type", shareType));
		params.add(new BasicNameValuePair("item_title", shareTitle));
		params.add(new BasicNameValuePair("item_guid", itemId));
		params.add(new BasicNameValuePair("share_url", contentUrl));
		params.add(new BasicNameValuePair("message", message));
		PreferenceManager prefMan = PreferenceManager.get();
		if ("facebook".equals(service)) {
			params.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));
			params.add(new BasicNameValuePair("session", prefMan.getString("fbsession")));
		} else if ("twitter".equals(service)) {
			params.add(new BasicNameValuePair("username", prefMan.getString("twitter_username")));
			params.add(new BasicNameValuePair("password", prefMan.getString("twitter_pass")));
		} else if ("weibo".equals(service)) {
			params.add(new BasicNameValuePair("token", prefMan.getString("weibo_token")));
		} else if ("renren".equals(service)) {
			params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));
		}

		// The network call runs off the main thread; params is final and is not changed after this
		// point.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final boolean posted;
				ConfigManager confMan = ConfigManager.get();
				if (!Utils.isEmpty(imagePath)) {
					MultipartPostRequest request = new MultipartPostRequest(confMan.getSharePictureUrl(), params,
							Uri.fromFile(new File(imagePath)), "image");
					// With an image, success means the upload reported the HTTP 201 return code;
					// any other code counts as a failure.
					posted = request.upload() == MultipartPostRequest.ReturnCode.http201;
				} else {
					String result = HttpClient.get().postRequest(confMan.getShareUrl(), params);
					// Without an image, any reply counts as success unless it is null, empty, or
					// reads "false" in any letter case after trimming. For example, " FALSE\n"
					// fails and "ok" succeeds.
					posted = !Utils.isEmpty(result) && !"false".equalsIgnoreCase(result.trim());
				}
				// Back on the main thread, a failure shows a retry toast before done reports it to
				// the caller.
				handler.post(new Runnable() {
					public void run() {
						if (!posted) {
							MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
						}
						done(posted);
					}
				});
			}
		}, Strings.build(TAG, "->", "post()")).start();
	}

	private void done(boolean posted) {
		// an empty accountType: the caller neither shares again (a service named) nor counts an e-mail share (no intent)
		setResult(posted ? ResultCodes.SHARE_TRACKED : ResultCodes.SHARE_FAILED, new Intent().putExtra(IntentExtras.get("accountType"), ""));
		finish();
	}
}
