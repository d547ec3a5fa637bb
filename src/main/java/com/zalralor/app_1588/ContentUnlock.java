/*
 * Shows a locked content item and lets the user unlock it in the way set by the lockType extra.
 * The types are submitting an email ("e4m"), email followed by a share ("e4m_share"), sharing
 * ("share"), or scanning a QR code ("qr"). onCreate reads the item data from the intent extras,
 * and setUpUnlock sets the title, description, button and share section for the lock type. Email
 * submission posts from a worker thread, then hands the raw reply back on the handler to
 * emailSubmitted. Share and scan results come back through onActivityResult. Both paths end in
 * unlock, which records the item through ContentManager, and usually in goToDetail, which opens
 * the matching detail screen and finishes.
 */
package com.zalralor.app_1588;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.app_1588.music.MusicDetail;
import com.zalralor.app_1588.photos.PhotosGallery;
import com.zalralor.app_1588.qrcodes.QRActivityStarter;
import com.zalralor.app_1588.qrcodes.QRHelp;
import com.zalralor.app_1588.videos.VideosDetail;
import com.zalralor.browserscanner.IntentIntegrator;
import com.zalralor.browserscanner.IntentResult;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.AssociatedContentView;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ShareSection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentUnlock extends AbstractActivityII {
	public static final String TAG = ContentUnlock.class.getName();
	private static final int DIALOG_SUBMIT_EMAIL = 0;
	private String groupId;
	private String section;
	private String contentImageUrl;
	private String contentTitle;
	private String contentSubTitle;
	private String contentDesc;
	private String guid;
	/**
	 * Written by the worker thread in submitEmail and read by emailSubmitted after it is posted to
	 * the handler.
	 */
	private String submitResponse;
	/**
	 * Set from the dialog's submit click and read by the worker thread that builds the POST body.
	 */
	private String email;
	private String lockType;
	private ContentManager lockedMan;
	private ShareSection shareSection;
	private TextView lockTitle;
	private TextView lockDesc;
	private ScrollView scrollView;
	private MoroButton unlockBtn;
	private AssociatedContentView associatedContentView;
	private MediaPlayerLayout mediaPlayer;
	private OnShareClickListener shareClickListener;

	
	/**
	 * Expects a property-list dictionary holding a "status" number and an optional "message"
	 * string. With status true the item is unlocked; for "e4m_share" the share step is then
	 * revealed instead of opening the detail screen. With status false and no message, nothing is
	 * shown.
	 */
	private Runnable emailSubmitted = new Runnable() {
		
		public void run() {
			try {
				// A null or unparsable response, or a missing status key, throws and ends in the
				// catch below, which shows the generic error.
				NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(submitResponse.getBytes());
				NSString errorMessage = (NSString) rootDict.objectForKey("message");
				NSNumber status = (NSNumber) rootDict.objectForKey("status");
				boolean submitSuccess = status.boolValue();
				
				if (submitSuccess) {
					if (unlock()) {
						if (lockType.equals("e4m_share")) {
							showShareAfterEmail();
						} else {
							goToDetail();
						}
					} else {
						showGenericError();
					}
				} else if (errorMessage != null && !Utils.isEmpty(errorMessage.toString())) {
					MoroToast.makeText(errorMessage.toString(), Toast.LENGTH_LONG);
				} 
			} catch (Exception e) {
				Log.e(TAG, "", e);
				showGenericError();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is already true while the base class creates the
		// activity.
		needsFeatureProgress = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_unlock);
		lockedMan = ContentManager.newInstance();
		guid = extras.getString(IntentExtras.get("guid"));
		groupId = extras.getString(IntentExtras.get("groupId"));
		// Must be non-null: setUpUnlock and onCreateOptionsMenu call equals on it directly.
		lockType = extras.getString(IntentExtras.get("lockType"));
		section = extras.getString(IntentExtras.get("section"));
		contentImageUrl = extras.getString(IntentExtras.get("image"));
		contentTitle = extras.getString(IntentExtras.get("title"));
		contentSubTitle = extras.getString(IntentExtras.get("subtitle"));
		contentDesc = extras.getString(IntentExtras.get("description"));
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		// scrollView is only looked up on this path, so elsewhere it may stay null.
		if (hasBackgroundImage()) {
			scrollView = (ScrollView)findViewById(R.id.scrollview);  
			scrollView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		lockTitle = (TextView)findViewById(R.id.lock_title);
		lockDesc = (TextView)findViewById(R.id.lock_description);
		unlockBtn = (MoroButton)findViewById(R.id.unlock_button);
		associatedContentView = (AssociatedContentView)findViewById(R.id.associated_content_view);
		associatedContentView.setContentImageUrl(contentImageUrl);
		associatedContentView.setTitle(contentTitle);
		associatedContentView.setSubtitle(contentSubTitle);
		associatedContentView.setDetail(contentDesc);
		associatedContentView.setLocked(true);
		associatedContentView.init();
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		// Shares the app itself rather than the locked item, and offers only social targets.
		shareClickListener = new OnShareClickListener(this, confMan.getAppId(), "app");
		shareClickListener.setShareTitle(confMan.getAppName());
		shareClickListener.setSocialOnly(true);
		shareSection = (ShareSection)findViewById(R.id.share_section);
		shareSection.setTitle(R.string.share_to_unlock);
		shareSection.setButtonText(R.string.share);
		// Must run before shareSection.init, because it decides the section's visibility and
		// description first.
		setUpUnlock();
		shareSection.init(new Runnable() {
			public void run() {
				shareClickListener.execute();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
	}

	private void setUpUnlock() {
		// -1 is kept when there is no groupId, so it can never match the state 3 check below.
		int groupState = -1;
		if (!Utils.isEmpty(groupId)) {
			groupState = lockedMan.getGroupState(groupId);
		}
		
		if (lockType.equals("e4m") || lockType.equals("e4m_share")) {
			
			// state 3: email already submitted, share still required
			if (lockType.equals("e4m_share") && groupState == 3) {
				setPartiallyUnlockedCopy();
			} else {
				ViewBuilder.titleText(lockTitle, getString(R.string.submit_email_to_unlock));
				ViewBuilder.bodyText(lockDesc, getString(R.string.submit_email_to_unlock_desc));
				// The share section is hidden during the email step and is faded in later by
				// showShareAfterEmail for "e4m_share".
				shareSection.setVisibility(View.GONE);
				unlockBtn.setVisibility(View.VISIBLE);
				ViewBuilder.button(unlockBtn, getString(R.string.submit_email_title), new Runnable() {
					
					public void run() {
						showDialog(DIALOG_SUBMIT_EMAIL);
					}
				});
			}
			// Set on both branches so the text is ready whenever the share section becomes
			// visible.
			shareSection.setDescription(R.string.share_item_to_unlock_more_desc);
			
		} else if (lockType.equals("share")) {
			ViewBuilder.titleText(lockTitle, getString(R.string.share_item_to_unlock));
			shareSection.setDescription(R.string.share_item_to_unlock_desc);
			// For "share" the share section keeps the visibility it has in the layout and is the
			// only unlock control.
			lockDesc.setVisibility(View.GONE);
			
		} else if (lockType.equals("qr")) {
			ViewBuilder.titleText(lockTitle, getString(R.string.qr_to_unlock));
			ViewBuilder.bodyText(lockDesc, getString(R.string.qr_to_unlock_desc));
			shareSection.setVisibility(View.GONE);
			unlockBtn.setVisibility(View.VISIBLE);
			ViewBuilder.button(unlockBtn, getString(R.string.qr_scan_button), new Runnable() {
				
				public void run() {
					// The scan is launched from a posted runnable, after the click handling
					// returns; the progress bar stays on until onActivityResult hides it.
					handler.post(new Runnable() {
						
						public void run() {
							setProgressBarVisibility(true);
							IntentIntegrator.initiateQRCodeScan(context, ContentUnlock.this);
						}
					});
				}
			});
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}

	private void fadeShareSection() {
		// Toggles the section: a visible one is hidden with fade_out, anything else is shown with
		// fade_in. After the email step it is GONE, so it fades in.
		boolean currentlyVisible = shareSection.getVisibility() == View.VISIBLE ? true : false;
		Animation fade;
		
		if (currentlyVisible) {
			shareSection.setVisibility(View.INVISIBLE);
			fade = AnimationUtils.loadAnimation(App.get(), R.anim.fade_out);
		} else {
			shareSection.setVisibility(View.VISIBLE);
			fade = AnimationUtils.loadAnimation(App.get(), R.anim.fade_in);
		}
		fade.setDetachWallpaper(true);
		shareSection.startAnimation(fade);
	}
	
	private void animateEmailOut() {
		boolean currentlyVisible = unlockBtn.getVisibility() == View.VISIBLE ? true : false;
		
		// Acts only while the email button is still visible, so a second call changes nothing.
		if (currentlyVisible) {
			unlockBtn.setVisibility(View.GONE);
			lockDesc.setVisibility(View.GONE);
			// scrollView is only looked up when a background image is set
			if (scrollView != null) {
				scrollView.forceLayout();
			}
		}
	}	
	
	private void showShareAfterEmail() {
		// Order matters: the copy changes first, then the email controls are removed, then the
		// share section is faded in.
		setProgressBarVisibility(false);
		setPartiallyUnlockedCopy();
		animateEmailOut();
		fadeShareSection();
	}
	
	private void setPartiallyUnlockedCopy() {
		lockTitle.setText(R.string.share_item_to_unlock_more);
		lockDesc.setVisibility(View.GONE);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		LayoutInflater factory = LayoutInflater.from(this);
		
		switch(id) {
		
		case DIALOG_SUBMIT_EMAIL:
			final View emailLayout = factory.inflate(R.layout.dialog_email, null);
			final EditText emailField = (EditText) emailLayout.findViewById(R.id.email_edit);
			// Activity-managed dialogs are built once per id and reused by showDialog, so this
			// prefill happens only on first creation and later reopenings keep the typed text.
			emailField.setText(Utils.getPrimaryEmail());
			dialog = new AlertDialog.Builder(ContentUnlock.this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.submit_email_title)
					.setView(emailLayout)
					.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							email = emailField.getText().toString().trim();
							
							if (!Utils.isEmpty(email) && Validator.validateEmailAddress(email)) {
								submitEmail();
							} else {
								MoroToast.makeText(R.string.error_invalid_email, Toast.LENGTH_SHORT);
								// An invalid address gives a toast and reopens the same dialog
								// 2000 ms later.
								handler.postDelayed(new Runnable() {
									
									public void run() {
										showDialog(DIALOG_SUBMIT_EMAIL);
										
									}
								}, 2000);
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismissDialog(DIALOG_SUBMIT_EMAIL);
						}
					})
					.create();
			break;
		}
		return dialog;
	}
	
	private void submitEmail() {
		setProgressBarVisibility(true);
		// The network POST runs off the main thread, and its reply reaches the UI only through the
		// handler post.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String url = confMan.getSubmitEmailUrl();
				ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
				postData.add(new BasicNameValuePair("email", email));
				HttpClient httpClient = HttpClient.get();
				submitResponse = httpClient.postRequest(url, postData);
				handler.post(emailSubmitted);
			}
		}, Strings.build(TAG, "->", "postStatus()")).start();
	}
	
	private boolean unlock() {
		// The result decides the return value and ITEM_UNLOCKED. The preview is unlocked and made
		// clickable, and Music starts streaming, whatever it returns.
		boolean unlocked = lockedMan.unlockItem(guid, groupId, section, lockType);
		
		if ("Music".equals(section)) {
			startStreaming();		
		} 
		
		associatedContentView.setLocked(false);
		associatedContentView.setClickable(true);
		associatedContentView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				goToDetail();
			}
		});
		
		if (unlocked) {
			setResult(ResultCodes.ITEM_UNLOCKED, getIntent());
		}
		return unlocked;
	}
	
	private void goToDetail() {
		Class<?> clazz = null;
		
		if ("Music".equals(section)) {
			clazz = MusicDetail.class;
		
		} else if ("Videos".equals(section)) {
			clazz = VideosDetail.class;
			
		} else if ("Photos".equals(section)) {
			clazz = PhotosGallery.class;
		}
		
		// An unknown section opens nothing and leaves this activity running.
		if (clazz != null) {
			Intent intent = new Intent(context, clazz);
			intent.putExtra(IntentExtras.get("guid"), guid);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			setProgressBarVisibility(false);
			// A cancelled scan only hides the progress bar and shows no error.
			if (resultCode != RESULT_CANCELED) {
				try {
					IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
					
					if (scanResult != null && !Utils.isEmpty(scanResult.getContents())) {
						Log.i(TAG, Strings.build("QR Scan Complete with contents: ", scanResult.getContents()));
						String scannedUrl = scanResult.getContents();
						// The last path segment is taken as the item id. For example "x/y/abc"
						// gives "abc", and "x/y/" also gives "y" because split drops trailing
						// empty strings. A bare "/" gives an empty array.
						String[] strArray = scannedUrl.split("/");
						
						if (strArray.length > 0) {
							String scannedId = strArray[strArray.length-1];
							if (!Utils.isEmpty(scannedId) && scannedId.equals(guid)) {
								unlock();
								// The full scanned text, not only the id, is passed on to
								// QRActivityStarter.
								QRActivityStarter starter = new QRActivityStarter(this, scannedUrl);
								starter.run();
								finish();
								return;
							}
						} 
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
				// Reached when the content is empty, the id does not match guid, or parsing threw.
				linkDead();
			}
			
			break;
			
		case RequestCodes.SHARE:
			if (resultCode == ResultCodes.SHARE_TRACKED) {
				unlock();
				setProgressBarVisibility(false);
				goToDetail();
			} else if (Utils.isLoggedIn() && intent != null && intent.hasExtra(IntentExtras.get("accountType"))) {
				String shareType = intent.getStringExtra(IntentExtras.get("accountType"));
				
				if (!Utils.isEmpty(shareType)) {
					setProgressBarVisibility(true);
					shareClickListener.socialShare(shareType);
				}
			} else {
				// Any other share result is tracked as an "Email" share for the app id.
				ShareActionHelper.trackShare(confMan.getAppId(), "Email");
			}
			break;
		}
	}
	
	private void showGenericError() {
		MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
	}
	
	private void startStreaming() {
		DataRow playingItem = (DataRow)extras.getSerializable(IntentExtras.get("dataRow"));
	
		if (playingItem != null && MediaPlayerTask.isMediaStreamerBound()) {
			
			try {
				String curTitle = MediaPlayerTask.getMediaStreamer().getCurrentPlayingItem().getValue(R.string.K_TITLE);
				
				// Streaming only starts when the title differs from the item already playing, so
				// the same track is not restarted. Any exception here is logged and streaming is
				// skipped.
				if (!curTitle.equals(playingItem.getValue(R.string.K_TITLE))) {
					mediaPlayer.startStreaming(playingItem);
					
					if (!mediaPlayer.isPlayerOpen)
						mediaPlayer.setPlayerUiState(2);
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}
	
	private void linkDead() {
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_LONG);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Only QR locks get the info item, which opens the QR help screen.
		if (lockType.equals("qr")) {
			MoroMenuItem item = new MoroMenuItem(getString(R.string.info), MenuHelper.getResId("ab_info_icon"), new OnInfoClickListener());
			menuHelper.addMenuOption(menu, item);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	private class OnInfoClickListener extends MoroActionListener {

		public OnInfoClickListener() {
			super(ContentUnlock.this);
		}
		
		@Override
		public void execute() {
			Intent intent = new Intent(ContentUnlock.this.context, QRHelp.class);
			ContentUnlock.this.startActivity(intent);
		}
		
	}
}
