/*
 * Shows the signed-in user's own profile as one list, where each row is a map whose keys ("view",
 * "label", "value", "icon", "tintIcon", "action", "header") tell the adapter what to draw and what
 * to run on tap. Creation either sends the user to the age gate or requests the profile, passing
 * this activity to DataAccess as the receiver. If the user is not logged in, the dataReady
 * runnable is posted straight to the handler instead. The runnable from getDataReady then builds
 * either a login screen of sharing accounts or the full profile rows into listItems and hands them
 * to the adapter. Screens started from rows report back through onActivityResult, which mostly
 * refetches the profile fresh so the list rebuilds. Status posting runs on a background thread and
 * posts back to the handler to refresh.
 */
package com.zalralor.app_1588.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.Comments;
import com.zalralor.app_1588.locations.Venues;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnFriendsInviteClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAccount extends AbstractUser {

	public static final String 	TAG = UserAccount.class.getName();
	/**
	 * Dialog id shared by showDialog in the status row, onCreateDialog and dismissDialog in the
	 * Cancel button.
	 */
	private static final int 	DIALOG_UPDATE_STATUS = 0;

	private OnFriendsInviteClickListener inviteClickListener;
    /**
     * Stays null until setFacebookInviteCallbackManger is called; onActivityResult forwards
     * Facebook app invite results only when it is set.
     */
    private CallbackManager facebookInviteCallbackManager = null;


	private TextView			loginInfo;
	private EditText 			statusEdit;
	/**
	 * Written by the dialog's Post button on the UI thread and read by the thread that postStatus
	 * starts.
	 */
	private String 				statusText;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This screen always shows the device owner's profile, so the user id is the device id.
		userId = deviceId;
		title = Utils.isEmpty(title) ? getString(R.string.my_profile) : title;

		inviteClickListener = new OnFriendsInviteClickListener(this);

		configActionBar();

		// The header is added before setAdapter because older Android versions reject
		// addHeaderView after an adapter is set.
		userAccountList.addHeaderView(headerView);
		listAdapter.setHasHeader(true); //tell the adapter that the list has a header

		// Hidden until data arrives; getDataReady shows it only when a logged-in profile was
		// loaded.
		showHeaderView(false);
		userAccountList.setAdapter(listAdapter);
		
		// we need to show age gate		
		if(Utils.isEmpty(prefMan.getString("age_gate"))) {
			Intent intent = new Intent(context, AgeGate.class);
			startActivityForResult(intent, RequestCodes.AGE_GATE);

		} else {			
			getUserProfile(false);
		}
		
	}
	
	
	@Override
	void getUserProfile(boolean isFresh) {
		// The URL is read again on each call and stored in serviceUrl before any request is made.
		serviceUrl = confMan.getUserAccountUrl();
		if(Utils.isLoggedIn()) {
			operationRunning(true);
			
			// The fresh path is used after actions that change server data: returning from login,
			// a posted status, or deleted friends.
			if(isFresh)
				DataAccess.newInstance().getFreshData(serviceUrl, "UserAccount", this);
			else
				DataAccess.newInstance().getData(serviceUrl, "UserAccount", this);
			
		} else {
			// With no login there is nothing to fetch, so dataReady runs on the handler and builds
			// the login screen.
			handler.post(dataReady);
		}
	}
	

	
	@Override
	void populateHeader() {
		super.populateHeader();
		
		TextView youLabel = (TextView)headerView.findViewById(R.id.you_label);

		ViewBuilder.youLabel(youLabel, getString(R.string.you).toUpperCase());
		youLabel.setVisibility(View.VISIBLE);
		youLabel.setSelected(true); //sets marquee effect
	}

	
	
	@Override
	void populateContent() {
		// Rows appear in call order; clearing first keeps a refresh from doubling every row, and
		// super.populateContent runs last so its rows follow these.
		listItems.clear();

		populateHeader();

		populateMaxPoints();
		
		populateStatus();

		populateCheckin();
		
		populateMessages();

		populateComments();
		
		super.populateContent();
	}
	

	
	void populateMaxPoints() {
		int maxPoints = confMan.getInt(R.string.K_MAX_COMMENT_POINTS);
		int pointsToday = item.getInt(R.string.K_TODAYS_POINTS);

		// A zero maximum turns the notice off. Example: max 50 and 50 points today adds the row;
		// 49 today adds nothing.
		if(maxPoints > 0 && pointsToday >= maxPoints) {
			TextView pointsText = new TextView(this);
			pointsText.setTextSize(12);
			pointsText.setGravity(Gravity.CENTER);
			
			int pad = Utils.pix(7);
			pointsText.setPadding(pad, pad, pad, pad);
			
			// The string resource takes the maximum as a format argument and is rendered as HTML.
			String msg = String.format(getString(R.string.max_points_desc), maxPoints);

			pointsText.setText(Html.fromHtml(msg));
			
			pointsText.setMinimumHeight(Utils.pix(35));
			
			
			HashMap<String, Object> line = new HashMap<>();
			line.put("view", pointsText);
			
			listItems.add(line);
		}
	}
	
	
	
	@Override
	void populateStatus() {
		// Tapping the status row opens the update-status dialog through the managed dialog id.
		Runnable action = new Runnable() { public void run() { showDialog(DIALOG_UPDATE_STATUS); } };
		
		HashMap<String, Object> statusItem = new HashMap<>();
		
		// With no status set, the row shows the update_my_status prompt; the dialog's Post button
		// refuses text that contains that prompt.
		if(Utils.isEmpty(item.getValue(R.string.K_STATUS))) {
			statusItem.put("view", getStatusLayout(getString(R.string.update_my_status)));
			
		} else {
			statusItem.put("view", getStatusLayout(item.getValue(R.string.K_STATUS)));			
		}
		
		statusItem.put("action", action);
		
		listItems.add(statusItem);
	}
	


	private void populateCheckin() {

		// A check-in row is added only for services whose logged-in flag is set in preferences;
		// each one opens Venues with its service type.
		if (prefMan.getBoolean("isLoggedInFoursquare")) {
            HashMap<String, Object> foursquareItem = new HashMap<>();
			
			Runnable foursquareClick = new Runnable() { public void run() { 
					Intent venueIntent = new Intent(context, Venues.class);
					venueIntent.putExtra(IntentExtras.get("type"), "foursquare");
					startActivity(venueIntent); 
				} 
			};
			
			foursquareItem.put("action", foursquareClick);
			foursquareItem.put("label", getString(R.string.checkin_with_foursquare));
			foursquareItem.put("icon", R.drawable.foursquare);
			foursquareItem.put("tintIcon", false);
			
			listItems.add(foursquareItem);
		}

		if (prefMan.getBoolean("isLoggedInFacebook")) {
			
			HashMap<String, Object> fbItem = new HashMap<>();
			
			Runnable facebookClick = new Runnable() { public void run() { 
					Intent venueIntent = new Intent(context, Venues.class);
					venueIntent.putExtra(IntentExtras.get("type"), "facebook");
					startActivity(venueIntent); 
				} 
			};
			
			fbItem.put("action", facebookClick);
			fbItem.put("label", getString(R.string.checkin_with_facebook));
			fbItem.put("icon", R.drawable.facebook);
			fbItem.put("tintIcon", false);
			
			listItems.add(fbItem);
		}

	}
	
	
	
	private void populateMessages() {

		HashMap<String, Object> messagesItem = new HashMap<>();
		
		Runnable messageClick = new Runnable() { public void run() { 
				Intent messageIntent = new Intent(context, Messages.class);
				messageIntent.putExtra(IntentExtras.get("title"), getString(R.string.messages));
				startActivity(messageIntent); 
			} 
		};
		
		messagesItem.put("action", messageClick);
		messagesItem.put("label", getString(R.string.messages));
		
		String msgReceived = item.getValue(R.string.K_TOTAL_MESSAGES);
		// Missing counts become "0" so parseInt always gets a number. Example: received "3" and
		// sent empty gives "3"; both values must be numeric strings.
		msgReceived = Utils.isEmpty(msgReceived) ? "0" : msgReceived;
		String msgSent = item.getValue(R.string.K_TOTAL_SENT);
		msgSent = Utils.isEmpty(msgSent) ? "0" : msgSent;
		
		messagesItem.put("value", Integer.toString(Integer.parseInt(msgReceived) + Integer.parseInt(msgSent)));
		
		messagesItem.put("icon", R.drawable.messages_icon_light);
		
		listItems.add(messagesItem);
	}


	
	private void populateComments() {

		Runnable commentClick = new Runnable() { public void run() { 
			// The intent is built with the application context from App.get() rather than the
			// activity's context field.
			Intent commentIntent = new Intent(App.get(), Comments.class);
			commentIntent.putExtra(IntentExtras.get("profileComments"), true);
			commentIntent.putExtra(IntentExtras.get("title"), getString(R.string.my_comments));
			startActivity(commentIntent); 
		} };

		HashMap<String, Object> commentsItem = new HashMap<>();
		commentsItem.put("label", getString(R.string.my_comments));
		commentsItem.put("icon", R.drawable.ab_comment_icon_light);
		// The total is passed through as stored, so it may be empty, unlike the messages count.
		commentsItem.put("value", item.getValue(R.string.K_TOTAL_COMMENTS));
		commentsItem.put("action", commentClick);

		listItems.add(commentsItem);
	}
	
	
	
	
	@Override
	void populateFriends() {
		// Section header first, then the invite row, whose tap hands off to the invite listener
		// created in onCreate.
		HashMap<String, Object> sectionHeader = new HashMap<>();
		sectionHeader.put("header", getString(R.string.friends));
		listItems.add(sectionHeader);
		
		HashMap<String, Object> inviteToMoroApp = new HashMap<>();
		
		Runnable inviteAction = new Runnable() { public void run() { inviteClickListener.execute(); } };
		
		inviteToMoroApp.put("action", inviteAction);
		inviteToMoroApp.put("label",  getString(R.string.invite_friends));
		
		inviteToMoroApp.put("icon", R.drawable.invite_icon_light);
		listItems.add(inviteToMoroApp);
		
		
		//Friends following
		String following = item.getValue(R.string.K_FOLLOWING);
		HashMap<String, Object> followingFriendsItem = new HashMap<>();
			
		followingFriendsItem.put("label", getString(R.string.friends_following));
		followingFriendsItem.put("value", following);
		
		//if number of friends following > 0 launch activity
		if(!Utils.isEmpty(following) && !"0".equals(following)) {
			
			Runnable followingFriendsAction = new Runnable() { public void run() { 
					Intent followingIntent = new Intent(context, FriendsList.class);
					String url = confMan.getFriendsFollowingListUrl(deviceId);
					followingIntent.putExtra(IntentExtras.get("url"), url);					
					followingIntent.putExtra(IntentExtras.get("title"), getString(R.string.friends_following));
					// Request code 215 is matched in onActivityResult, which refetches the profile
					// only when FriendsList returns FRIENDS_DELETED; the followers and blocked
					// lists use startActivity and trigger no refresh.
					startActivityForResult(followingIntent, 215);
				}
			};
			
			followingFriendsItem.put("action", followingFriendsAction);
		}
			
		listItems.add(followingFriendsItem);
		
		
		//Friends followers
		String followers = item.getValue(R.string.K_FOLLOWERS);
		HashMap<String, Object> followersFriendItem = new HashMap<>();
		
		followersFriendItem.put("label", getString(R.string.friends_followers));
		followersFriendItem.put("value", followers);
		
		//if number of friends followers > 0 launch activity
		if(!Utils.isEmpty(followers) && !"0".equals(followers)) {
			Runnable followersFriendsAction = new Runnable() { public void run() { 
					Intent followerIntent = new Intent(context, FriendsList.class);
					String url = confMan.getFriendsFollowersListUrl(deviceId);
					followerIntent.putExtra(IntentExtras.get("url"), url);
					// The followers and blocked lists pass "edit" as "false"; the following list
					// sets no such extra.
					followerIntent.putExtra(IntentExtras.get("edit"), "false");
					followerIntent.putExtra(IntentExtras.get("title"), getString(R.string.friends_followers));
					startActivity(followerIntent);
				}
			};
			
			followersFriendItem.put("action", followersFriendsAction);
		}
		
		listItems.add(followersFriendItem);
		

		
		//Friends blocked
		String blocked = item.getValue(R.string.K_BLOCKED);
		HashMap<String, Object> blockedFriendItem = new HashMap<>();
			
		blockedFriendItem.put("label", getString(R.string.friends_blocked));
		blockedFriendItem.put("value", blocked);
		
		//if number of friends blocked > 0 launch activity
		if(!Utils.isEmpty(blocked) && !"0".equals(blocked)) { 
			Runnable blockedFriendsAction = new Runnable() { public void run() { 
					Intent blockedIntent = new Intent(context, FriendsList.class);
					String url = confMan.getFriendsBlockedListUrl(deviceId);
					blockedIntent.putExtra(IntentExtras.get("url"), url);
					blockedIntent.putExtra(IntentExtras.get("edit"), "false");
					blockedIntent.putExtra(IntentExtras.get("title"), getString(R.string.friends_blocked));
					startActivity(blockedIntent);

				}
			};
			
			blockedFriendItem.put("action", blockedFriendsAction);
		}
		
		listItems.add(blockedFriendItem);
		
	}

	
	
	/**
	 * loginInfo is created before the account rows but added after them, so the sign-in
	 * explanation sits below the account list.
	 */
	private void populateLoginScreen() {
		listItems.clear();

		loginInfo = new TextView(this);
		ViewBuilder.infoText(loginInfo, getString(R.string.sign_into_account_info), true);
		
		populateAccounts(true);

		int pad = Utils.pix(10);
		loginInfo.setPadding(pad, pad, pad, pad);

		HashMap<String, Object> loginInfoView = new HashMap<>();
		loginInfoView.put("view", loginInfo);
		listItems.add(loginInfoView);
	}
	
	
	@Override
	void populateAccounts(boolean loginOnly) {
		// In login-only mode the section is titled as a sign-in prompt instead of the accounts
		// heading.
		String sectionHeaderStr = getString(R.string.accounts);
		if(loginOnly)
			sectionHeaderStr = getString(R.string.sign_into_account);
		
		HashMap<String, Object> sectionHeader = new HashMap<>();
		sectionHeader.put("header", sectionHeaderStr);

		listItems.add(sectionHeader);
		
		/**
		 * Twitter Login/Logout
		 */
		HashMap<String, Object> twitterAccount;
		// A row is added only when the configured share services list contains the capitalized
		// name, for example "Twitter".
		if (confMan.getShareServices().contains(Strings.capitalize("twitter"))) {
			twitterAccount = new HashMap<>();
			
			Runnable twAction = new Runnable() { public void run() { launchSocialAccounts("twitter"); } };
	
			twitterAccount.put("action", twAction);
			twitterAccount.put("label", getString(R.string.twitter));
			twitterAccount.put("tintIcon", false);
			
			// The icon reflects the stored login flag: the disabled icon when the flag is false,
			// the normal one when it is true.
			if(!prefMan.getBoolean("isLoggedInTwitter")) {
				twitterAccount.put("icon", R.drawable.twitter_disabled);
			} else {
				twitterAccount.put("icon", R.drawable.twitter);
			}
	
			listItems.add(twitterAccount);
		}

		
		/**
		 * Facebook Login/Logout
		 */
		HashMap<String, Object> facebookAccount;
		if (confMan.getShareServices().contains(Strings.capitalize("facebook"))) {
			facebookAccount = new HashMap<>();
			
			Runnable fbAction = new Runnable() { public void run() { launchSocialAccounts("facebook");	} };
			
			facebookAccount.put("action", fbAction);
			facebookAccount.put("label", getString(R.string.facebook));
			facebookAccount.put("tintIcon", false);
	
			if(!prefMan.getBoolean("isLoggedInFacebook")) {
				facebookAccount.put("icon", R.drawable.facebook_disabled);
			}
			else {
				facebookAccount.put("icon", R.drawable.facebook);
			}
	
			listItems.add(facebookAccount);
		}

        /**
         *Renren Login/Logout
         */
        HashMap<String, Object> renrenAccount;
        if (confMan.getShareServices().contains(Strings.capitalize("renren"))) {
            renrenAccount = new HashMap<>();

            Runnable renrenAction = new Runnable() { public void run() { launchSocialAccounts("renren"); } };

            renrenAccount.put("action", renrenAction);
            renrenAccount.put("label", getString(R.string.renren));
            renrenAccount.put("tintIcon", false);

            // Unlike Twitter and Facebook, Renren and Weibo state comes from Utils.isLoggedIn with
            // stored token and expiry keys, not from a preference flag.
            if(Utils.isLoggedIn("renren_token", "renren_exp")) {
                renrenAccount.put("icon", R.drawable.renren_disabled);
            }
            else {
                renrenAccount.put("icon", R.drawable.renren);
            }

            listItems.add(renrenAccount);
        }

        /**
         *Weibo Login/Logout
         */
        HashMap<String, Object> weiboAccount;
        if (confMan.getShareServices().contains(Strings.capitalize("weibo"))) {
            weiboAccount = new HashMap<>();

            Runnable weiboAction = new Runnable() { public void run() { launchSocialAccounts("weibo"); } };

            weiboAccount.put("action", weiboAction);
            weiboAccount.put("label", getString(R.string.weibo));
            weiboAccount.put("tintIcon", false);

            if(Utils.isLoggedIn("weibo_token", "weibo_exp")) {
                weiboAccount.put("icon", R.drawable.weibo_disabled);
            }
            else {
                weiboAccount.put("icon", R.drawable.weibo);
            }

            listItems.add(weiboAccount);
        }


		/**
		 * Foursquare Login/Logout
		 */
		if (!loginOnly && confMan.getCheckinServices().contains(Strings.capitalize("foursquare"))) {
			HashMap<String, Object> foursquareAccount = new HashMap<>();
			
			Runnable fsAction = new Runnable() { public void run() { launchSocialAccounts("foursquare"); } };
			
			foursquareAccount.put("action", fsAction);
			foursquareAccount.put("label", getString(R.string.foursquare));
			foursquareAccount.put("tintIcon", false);
			
			if(!prefMan.getBoolean("isLoggedInFoursquare")) {
				foursquareAccount.put("icon", R.drawable.foursquare_disabled);
			} else {
				foursquareAccount.put("icon", R.drawable.foursquare);
			}
	
			listItems.add(foursquareAccount);
		}
	}

	
	private void launchSocialAccounts(String account) {
		Intent socialIntent = new Intent(context, SocialAccounts.class);
		
		socialIntent.putExtra(IntentExtras.get("accountType"), account);
		// Every account row starts SocialAccounts with RequestCodes.LOGIN, and its result triggers
		// a fresh profile load whatever the result code.
		startActivityForResult(socialIntent, RequestCodes.LOGIN);
	}
	
		
	/*****************************************************************************************************
	 * statuses
	 *****************************************************************************************************/

	private Runnable statusPosted = new Runnable() { public void run() { operationRunning(false); getUserProfile(true); }};

	/**
	 * Shows progress, then sends the status from a new thread named from TAG and "postStatus()";
	 * the client's return value is not inspected, and statusPosted stops progress and refetches
	 * the profile fresh.
	 */
	private void postStatus() {
		operationRunning(true);

		ThreadFactory.newThread(new Runnable() { public void run() {
					String url = confMan.getStatusPostUrl();

					ArrayList<NameValuePair> params = new ArrayList<>();
					// The server receives the text as a single form field named "status".
					params.add(new BasicNameValuePair("status", statusText));
									
					HttpClient client = HttpClient.get();
					client.postRequest(url,params);
					
					// Progress and list updates must run on the handler's thread, so the follow-up
					// is posted rather than called here.
					handler.post(statusPosted);
				}
			}, Strings.build(new String[]{TAG,"->","postStatus()"})
		).start();
	}
	

    /**
     * Stores the callback manager that receives the Facebook app invite screen's result, which
     * onActivityResult forwards to it.
     */
    public void setFacebookInviteCallbackManger(CallbackManager callbackManager)
    {
        this.facebookInviteCallbackManager = callbackManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //if facebook CallbackManager is not null then send the result of the facebook
        //screen back to it first
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode() && facebookInviteCallbackManager != null)
        {
            // The Facebook invite result goes only to its callback manager; the early return keeps
            // it from reaching the switch below.
            facebookInviteCallbackManager.onActivityResult(requestCode, resultCode, data);
            return; // early return for FB invite screen result
        }


		switch (requestCode) {
			case RequestCodes.INVITE: {
				// An invite result acts only when it carries an account type, which is passed to
				// the invite listener.
				if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
					String accountType = data.getStringExtra(IntentExtras.get("accountType"));
					inviteClickListener.invite(accountType);
				}
				break;
			}
			case RequestCodes.LOGIN: {
				// The refetch runs on any result code, so a login or a logout is reflected either
				// way.
				getUserProfile(true);
				break;
			}
			case 215: {
				if (ResultCodes.FRIENDS_DELETED == resultCode) {
					getUserProfile(true);
				}
				break;
			}
			case RequestCodes.AGE_GATE: {
				// Only the value "passed" loads the profile; any other stored value, including
				// empty, closes this screen.
				if ("passed".equals(prefMan.getString("age_gate"))) {
					getUserProfile(false);
				} else {
					finish();
				}

				break;
			}
			default:
				break;
		};
	}

	
	
	/*****************************************************************************************************
	 * menu 
	 *****************************************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Adds a Settings entry whose click opens the settings screen through
		// OnSettingsClickListener.
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.settings),
				MenuHelper.getResId("ab_settings_icon"),				
				new OnSettingsClickListener());
		
		menuHelper.addMenuOption(menu, moroMenuItem);

		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		menu.removeItem(3);

		return super.onPrepareOptionsMenu(menu);
	}
	
	

	private class OnSettingsClickListener extends MoroActionListener {

		public OnSettingsClickListener() {
			super(UserAccount.this);
		}
		
		public void execute() {
			Intent settingsIntent = new Intent(context, UserSettings.class);
			// SINGLE_TOP with CLEAR_TOP reuses an existing UserSettings instance and removes the
			// activities stacked above it instead of adding another copy.
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settingsIntent);
		}
	}
	

	
	
	/*****************************************************************************************************
	 * dialogs 
	 *****************************************************************************************************/

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for unknown ids, so only DIALOG_UPDATE_STATUS produces a dialog.
		AlertDialog confirmDialog = null;
		final LayoutInflater factory = LayoutInflater.from(this);

		switch (id) {
			case DIALOG_UPDATE_STATUS:
				final View dialogView = factory.inflate(R.layout.dialog_update_status, null);
				// The activity keeps managed dialogs after their first creation, so statusEdit and
				// its text carry over between later showings.
				statusEdit = (EditText)dialogView.findViewById(R.id.status_edit);

				Button clearText = (Button)dialogView.findViewById(R.id.status_clear);

				clearText.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { statusEdit.setText(""); } });

				confirmDialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.update_status).setView(dialogView)
						.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								statusText = statusEdit.getText().toString().trim();
								// The text is trimmed and posted unless it contains the prompt.
								// Example: an empty entry has no match (indexOf returns -1), so it
								// is still posted.
								if(statusText.indexOf(getString(R.string.update_my_status)) < 0)
									postStatus();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) { dismissDialog(DIALOG_UPDATE_STATUS); }
						})
						.create();

				final AlertDialog statusDialog = confirmDialog;
				
				// When the edit field gains focus, the dialog window is set to keep the soft
				// keyboard visible.
				statusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
					public void onFocusChange(View v, boolean hasFocus) {
					 if(hasFocus) 
						 statusDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
				
			// The status case runs on into default, which only leaves the switch and does no harm.
			default:
				break;
		};
		
		return confirmDialog;
	}
	
	
	/*****************************************************************************************************
	 * misc 
	 *****************************************************************************************************/

	private void showHeaderView(boolean show) {
		
		// A list header cannot simply be removed, so hiding makes it invisible and shrinks it and
		// its wrapper to 1 pixel, and showing restores WRAP_CONTENT; null checks cover layout
		// params that are not set yet.
		ViewGroup.LayoutParams HeaderViewLP = headerView.getLayoutParams();
		ViewGroup.LayoutParams HeaderWrapperLP = headerView.findViewById(R.id.header_wrapper).getLayoutParams();
		
		if(show) {
			headerView.setVisibility(View.VISIBLE);
			
			if(HeaderViewLP != null) HeaderViewLP.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			if(HeaderWrapperLP != null) HeaderWrapperLP.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

		} else {
			headerView.setVisibility(View.INVISIBLE);
			
			if(HeaderViewLP != null) HeaderViewLP.height = 1;
			if(HeaderWrapperLP != null) HeaderWrapperLP.height = 1;
		}

		// Header dividers follow visibility, so no divider line sits under the hidden 1-pixel
		// header.
		userAccountList.setHeaderDividersEnabled(show);
	}
	
	

	@SuppressLint("NewApi")
	@Override
	Runnable getDataReady() {
		return new Runnable() { 
			public void run() {
				
				// A missing profile or no login clears the stored userId and shows the login
				// screen; otherwise the profile's device id is saved as userId.
				if (item == null || !Utils.isLoggedIn()) {
					
					prefMan.remove("userId");
					
					populateLoginScreen();
					
					showHeaderView(false);
					
				} else {

					prefMan.setString("userId", item.getValue(R.string.K_DEVICE_ID));
					
					populateContent();
					
					showHeaderView(true);

				}

				// Both branches fill listItems, so the adapter always gets the rebuilt rows before
				// progress stops.
				listAdapter.setItems(listItems);
				operationRunning(false);
				// invalidateOptionsMenu reruns onPrepareOptionsMenu with the new state; it needs
				// API 11, which is why NewApi lint is suppressed.
				invalidateOptionsMenu();

				// Set only after the first build of the list finishes, whether that is the login
				// screen or the profile.
				initialized = true;
			}
		};
	}
	
}
