/*
 * Shows another user's or the device owner's profile screen, loaded by userId through DataAccess;
 * once the data arrives, the ready callback fills a header, an info list and a friends list split
 * across two tabs. The header's follow and message buttons and the block row in the More section
 * appear or hide depending on the loaded fields and on whether the device is logged in through
 * Twitter or Facebook. Follow, unfollow, block and unblock each run an HTTP GET on a worker
 * thread, store the reply string in a field, and post a callback. On "true", that callback shows a
 * toast and refetches the profile with fresh data. A static counter of live instances decides
 * whether opening a friend's profile stacks a new screen or reuses the top one.
 */
package com.zalralor.app_1588.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.WebActivity;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.Vals;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnMessageClickListener;
import com.zalralor.views.MoroButton;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProfile extends AbstractUser {
	/**
	 * Used as the log tag and as the first part of every worker thread name built below.
	 */
	public static final String TAG_USER_PROFILE = UserProfile.class.getName();
	
	
	/**
	 * Static, so it is shared by every instance. It rises in onCreate and falls in onDestroy, and
	 * OnFriendClickRunnable reads it.
	 */
	private static int creationCount = 0;

	private ListView friendsList;
	private UserAccountListAdapter friendsListAdapter;
	/**
	 * Reused across refreshes: populateFriends clears and refills it, then hands it to
	 * friendsListAdapter.
	 */
	private ArrayList<HashMap<String, Object>> friendsListItems = new ArrayList<HashMap<String, Object>>();
	private ActionBar actionBar;
	/**
	 * Each of these four reply fields is written by its worker thread and then read by the
	 * matching posted callback; only the literal "true" counts as success.
	 */
	private String addFriendResult;
	private String blockFriendResult;
	private String deleteFriendResult;
	private String unblockFriendResult;
	/**
	 * Set from the loaded K_GUID in the ready callback, and compared with deviceId to tell whether
	 * the profile is the device owner's own.
	 */
	private String userGuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Count of live UserProfile instances; past a limit, opening a friend's profile reuses the top instance
		creationCount++;

		actionBar = getSupportActionBar();
		// userId comes from the launching intent; OnFriendClickRunnable fills it with a friend's
		// K_DEVICE_ID.
		userId = extras.getString(IntentExtras.get("userId"));
		title = Utils.isEmpty(title) ? getString(R.string.profile) : title;
		configActionBar();
		userAccountList.setAdapter(listAdapter);

		friendsListAdapter = new UserAccountListAdapter( this);
		friendsList = (ListView) findViewById(R.id.friends_list);
		// The list returned by ViewBuilder.listView replaces the one found by id, so later calls
		// use the returned view.
		friendsList = ViewBuilder.listView(friendsList, null, friendsListAdapter, hasBackgroundImage(), true);
		friendsList.setVisibility(View.VISIBLE);
		friendsList.setAdapter(friendsListAdapter);

		LinearLayout userInfoWrapper = (LinearLayout) findViewById(R.id.userinfo_wrapper);
		// Index 0 puts the header above everything else already in the wrapper.
		userInfoWrapper.addView(headerView, 0);
		createTabs();
		// Passing false lets DataAccess use its regular getData path; the friend actions below
		// pass true after a change.
		getUserProfile(false);
	}
	
	@Override
	void getUserProfile(boolean fresh) {
		// The URL is built from userId alone, so it must be set before this runs, as onCreate
		// does.
		serviceUrl = confMan.getUserProfileUrl(userId);
		operationRunning(true);
		
		if(fresh) {
			// Both branches pass this activity as the receiver and "UserProfile" as the second
			// argument; only the fetch method differs.
			DataAccess.newInstance().getFreshData(serviceUrl, "UserProfile", this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, "UserProfile", this);
		}
	}

	/**
	 * Adds two tabs in order, info at index 0 and friends at index 1.
	 */
	private void createTabs() {
		// Tab 1
		ViewBuilder.tabView(mTabHost.getTabWidget());
		TabView infoTabView = new TabView(this);
		infoTabView.init(getString(R.string.user_info));
		mTabHost.addTab(mTabHost
				.newTabSpec(getString(R.string.user_info))
				.setIndicator(infoTabView)
				.setContent(R.id.user_info_list));

		// Tab 2
		TabView friendsTabView = new TabView(this);
		friendsTabView.init(getString(R.string.friends));
		mTabHost.addTab(mTabHost
				.newTabSpec(getString(R.string.friends))
				.setIndicator(friendsTabView)
				.setContent(R.id.friends_list));

		// Index 1 is the second tab added, so the friends tab is selected first.
		mTabHost.setCurrentTab(1);
		// Hidden until the ready callback makes it visible, so empty tabs are not shown before
		// data arrives.
		mTabHost.setVisibility(View.GONE); //init
	}

	@Override
	void populateHeader() {
		super.populateHeader();
		TextView youLabel = (TextView) headerView.findViewById(R.id.you_label);

		// userGuid must already be set, which the ready callback does before calling
		// populateContent.
		if (deviceId.equals(userGuid)) {
			ViewBuilder.youLabel(youLabel, getString(R.string.you).toUpperCase());
			youLabel.setVisibility(View.VISIBLE);
			youLabel.setSelected(true);
		} else {
			youLabel.setVisibility(View.GONE);
		}

		RelativeLayout buttonContainerRow = (RelativeLayout) headerView.findViewById(R.id.button_container_wrapper);
		MoroButton followButton = (MoroButton) headerView.findViewById(R.id.follow_button);
		MoroButton messageButton = (MoroButton) headerView.findViewById(R.id.message_button);

		// The follow and message buttons are set up only on someone else's profile; on the owner's
		// profile they are left untouched. The container row is only ever made visible here, never
		// hidden.
		if (!deviceId.equals(userGuid)) {
			//User can only follow/unfollow if the other user isn't blocked and logged in through FB or Twitter!
			if (!item.getValue(R.string.K_IS_BLOCKED).equals("1") && (prefMan.getBoolean("isLoggedInTwitter") || prefMan.getBoolean("isLoggedInFacebook"))) {
				buttonContainerRow.setVisibility(View.VISIBLE);
				followButton.setVisibility(View.VISIBLE);

				// K_IS_FRIEND "1" gives an Unfollow button wired to deleteFriend; any other value
				// gives Follow wired to addFriend.
				if (item.getValue(R.string.K_IS_FRIEND).equals("1")) {
					ViewBuilder.button(followButton, getString(R.string.unfollow), new Runnable() {
						@Override
						public void run() {
							deleteFriend();					
						}
					});
				} else {
					ViewBuilder.button(followButton, getString(R.string.follow), new Runnable() {
						@Override
						public void run() {							
							addFriend();
						}
					});
				}
			} else {
				followButton.setVisibility(View.GONE);
			}

			//User can only send a message if direct messaging is on, not blocked by the user and logged in through FB or Twitter!
			if (item.getValue(R.string.K_DIRECT_MESSAGING).equals("1") && item.getValue(R.string.K_IS_BLOCKED).equals("0") && (prefMan.getBoolean("isLoggedInTwitter") || prefMan.getBoolean("isLoggedInFacebook"))) {
				buttonContainerRow.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
				// Created once per header build and shared by the button's runnable.
				final OnMessageClickListener listener = new OnMessageClickListener(this, userId, "0", null);
				ViewBuilder.button(messageButton, getString(R.string.send_message), new Runnable() {
					@Override
					public void run() {
						listener.execute();
					}
				});

			} else {
				messageButton.setVisibility(View.GONE);
			}
		}
	}

	
	
	@Override
	void populateContent() {
		// Clearing first keeps repeated refreshes from appending duplicate rows. populateHeader
		// adds no rows, so a status row, when present, becomes the first entry before the parent
		// adds its own.
		listItems.clear();
		populateHeader();
		populateStatus();
		super.populateContent();
	}
	
	@Override
	void populateStatus() {
		String statusVal = item.getValue(R.string.K_STATUS);
		
		// An empty status adds no row at all.
		if (!Utils.isEmpty(statusVal)) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("view", getStatusLayout(statusVal));
			listItems.add(row);
		}
	}

	@Override
	void populateMore() {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.more));
		listItems.add(row);
		// The block or unblock row is offered only on another user's profile and only when logged
		// in through Twitter or Facebook; the More header and the active-since row are always
		// added.
		if (!deviceId.equals(userGuid) && (prefMan.getBoolean("isLoggedInTwitter") || prefMan.getBoolean("isLoggedInFacebook"))) {
			// Block message
			LinearLayout blockWrapper = new LinearLayout(this);
			blockWrapper.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			blockWrapper.setPadding(15, 15, 15, 15);
			TextView blockMessage = new TextView(this);
			ViewBuilder.infoText(blockMessage, getString(R.string.block_message), true);
			blockMessage.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
			blockMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			MoroButton blockButton = new MoroButton(this);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonParams.topMargin = 15;
			blockButton.setLayoutParams(buttonParams);
			String blockText;
			View.OnClickListener blockListener;
			// K_IS_BLOCKED "1" gives an Unblock button calling unblockFriend; any other value
			// gives Block calling blockFriend.
			if (item.getValue(R.string.K_IS_BLOCKED).equals("1")) {
				blockText = getString(R.string.unblock);
				blockListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unblockFriend();
					}
				};
			} else {
				blockText = getString(R.string.block);
				blockListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						blockFriend();
					}
				};
			}

			ViewBuilder.button(blockButton, blockText, blockListener);
			blockWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
			blockWrapper.setOrientation(LinearLayout.VERTICAL);
			blockWrapper.addView(blockMessage);
			blockWrapper.addView(blockButton);
			
			HashMap<String, Object> blockRow = new HashMap<String, Object>();
			blockRow.put("view", blockWrapper);
			listItems.add(blockRow);
		}

		// active since row
		TextView activeText = new TextView(this);
		// K_CREATED is inserted into the active_since format string as it is.
		ViewBuilder.infoText(activeText, String.format(getString(R.string.active_since), item.getValue(R.string.K_CREATED)), true);
		activeText.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
		activeText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		activeText.setMinimumHeight(Utils.pix(35));
		HashMap<String, Object> activeRow = new HashMap<String, Object>();
		activeRow.put("view", activeText);
		listItems.add(activeRow);
	}
	
	
	@Override
	void populateFriends() {
		// The result is built in two sections, following and then followers, each with a header.
		// For example, two followed users and no followers give six rows: header, All, friend,
		// friend, followers header, no_followers text.
		List<DataRow> friends = item.getChildren(R.string.K_FOLLOWING_LIST);
		friendsListItems.clear();
		int padding = Utils.pix(10);

		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.friends_following));
		friendsListItems.add(row);
		
		if (!Utils.isEmpty(friends)) {
			HashMap<String, Object> followingAllRow = new HashMap<String, Object>();
			followingAllRow.put("label", getString(R.string.all));
			// The All row shows the K_FOLLOWING count and opens FriendsList with the following URL
			// for userGuid, in read-only mode.
			followingAllRow.put("value", item.getValue(R.string.K_FOLLOWING));
			Runnable action = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsList.class);
					intent.putExtra(IntentExtras.get("url"), confMan.getFriendsFollowingListUrl(userGuid));
					intent.putExtra(IntentExtras.get("title"), String.format(getString(R.string.friends_following), item.getValue(R.string.K_NICKNAME)));
					intent.putExtra(IntentExtras.get("edit"), "false");
					startActivity(intent);
				}
			};
			followingAllRow.put("action", action);
			friendsListItems.add(followingAllRow);
			populateFriendsRows(friends);
		} else {
			TextView noFollowing = new TextView(this);
			noFollowing.setHeight(Utils.pix(48));
			noFollowing.setPadding(padding, padding, padding, padding);
			ViewBuilder.infoText(noFollowing, getString(R.string.no_one), true);
			HashMap<String, Object> noFollowingRow = new HashMap<String, Object>();
			noFollowingRow.put("view", noFollowing);
			friendsListItems.add(noFollowingRow);
		}
		
		HashMap<String, Object> followersHeaderRow = new HashMap<String, Object>();
		followersHeaderRow.put("header", getString(R.string.friends_followers));
		friendsListItems.add(followersHeaderRow);
		// The same local variable is reused for the followers children.
		friends = item.getChildren(R.string.K_FOLLOWERS_LIST);
		
		if (!Utils.isEmpty(friends)) {
			HashMap<String, Object> followersAllRow = new HashMap<String, Object>();
			followersAllRow.put("label", getString(R.string.all));
			// The All row shows the K_FOLLOWERS count; its action mirrors the following one, but
			// with the followers URL.
			followersAllRow.put("value", item.getValue(R.string.K_FOLLOWERS));
			Runnable action = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsList.class);
					intent.putExtra(IntentExtras.get("url"), confMan.getFriendsFollowersListUrl(userGuid));
					intent.putExtra(IntentExtras.get("title"), String.format(getString(R.string.friends_followers), item.getValue(R.string.K_NICKNAME)));
					intent.putExtra(IntentExtras.get("edit"), "false");
					startActivity(intent);
				}
			};
			followersAllRow.put("action", action);
			friendsListItems.add(followersAllRow);
			populateFriendsRows(friends);
		} else {
			TextView noFollowers = new TextView(this);
			// This empty-state row uses Vals.PIX_SMALL for its height, while the following section
			// uses Utils.pix(48).
			noFollowers.setHeight(Vals.PIX_SMALL);
			noFollowers.setPadding(padding, padding, padding, padding);
			ViewBuilder.infoText(noFollowers, getString(R.string.no_followers), true);
			HashMap<String, Object> noFollowersRow = new HashMap<String, Object>();
			noFollowersRow.put("view", noFollowers);
			friendsListItems.add(noFollowersRow);
		}

		// The adapter receives the same list object each time it is refilled.
		friendsListAdapter.setItems(friendsListItems);	
	}
	
	private void populateFriendsRows(List<DataRow> friends) {

		// Each friend is wrapped in its own try, so a row that throws is logged and skipped while
		// the remaining friends are still added.
		for (DataRow friend : friends) {
			try {
				HashMap< String, Object> row = new HashMap<String, Object>();
				row.put("view", makeFriendRow(friend));
				// Tapping the row opens that friend's profile, keyed by K_DEVICE_ID.
				row.put("action", new OnFriendClickRunnable(friend.getValue(R.string.K_DEVICE_ID)));
				friendsListItems.add(row);
			} catch (Exception e) {
				Log.e(TAG_USER_PROFILE, "", e);
			}	
		}
	}

	/**
	 * Captures one friend's id so each row's action opens the right profile.
	 */
	private class OnFriendClickRunnable implements Runnable {
		private String friendId;

		public OnFriendClickRunnable(String friendId) {
			this.friendId = friendId;
		}

		@Override
		public void run() {
			Intent intent = new Intent( context, UserProfile.class);
			// With more than 10 live instances, that is 11 or more, the new launch gets
			// FLAG_ACTIVITY_SINGLE_TOP.
			if (UserProfile.creationCount > 10) {
				//Too many profiles open: reuse the instance on top instead of stacking a new one
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			intent.putExtra(IntentExtras.get("userId"), friendId);
			startActivity( intent);
		}					
	}

	private View makeFriendRow(DataRow friend) {
		RelativeLayout friendRow = (RelativeLayout) mInflater.inflate(R.layout.friends_list_row, null);
		ThreadedImageView avatar = (ThreadedImageView) friendRow.findViewById(R.id.avatar);
		// The avatar is initialised at 50 by 50 before its URL is set.
		avatar.init(null, null, 50, 50);
		avatar.setImageUrl(friend.getValue(R.string.K_PROFILE_IMAGE));
		TextView nickname = (TextView) friendRow.findViewById(R.id.title);
		ViewBuilder.titleText(nickname, friend.getValue(R.string.K_NICKNAME));
		String friendGuid = friend.getValue(R.string.K_GUID);
		// A "you" label is appended only when the friend's guid is non-empty and equals this
		// device's id.
		if (!Utils.isEmpty(friendGuid) && deviceId.equals(friendGuid)) {
			LinearLayout nicknameWrapper = (LinearLayout) friendRow.findViewById(R.id.nickname_wrapper);
			nicknameWrapper.addView(ViewBuilder.youLabel(new TextView(this), getString(R.string.you).toUpperCase()));
		}
		
		return friendRow;
	}

	private void launchSocialProfile(String account) {
		// With an empty userId, nothing is launched.
		if (!Utils.isEmpty(userId)) {
			String url = confMan.getSocialAccountUrl( userId, account);
			Intent intent = new Intent(context, WebActivity.class);
			// The account name is capitalised for the web screen title; the URL comes from confMan
			// for this userId and account.
			intent.putExtra(IntentExtras.get("title"), Strings.capitalize(account));
			intent.putExtra(IntentExtras.get("url"), url);
			startActivity(intent);
		}
	}

	@Override
	void populateAccounts(boolean defaultOnly) {
		boolean noAccounts = true;
		// An empty id becomes 0, and the > 0 checks below then skip that row. Facebook is parsed
		// as a long, so ids beyond the int range are accepted there, while the others go through
		// item.getInt.
		Integer twitterId = Utils.isEmpty(item.getValue(R.string.K_TWITTER_ID)) ? 0 : item.getInt( R.string.K_TWITTER_ID);
		Integer foursquareId = Utils.isEmpty(item.getValue(R.string.K_FOURSQUARE_ID)) ? 0 : item.getInt( R.string.K_FOURSQUARE_ID);
		Long facebookId = Utils.isEmpty(item.getValue(R.string.K_FACEBOOK_ID)) ? 0L : Long.parseLong( item.getValue(R.string.K_FACEBOOK_ID));
		Integer weiboId = Utils.isEmpty(item.getValue(R.string.K_WEIBO_ID)) ? 0 : item.getInt( R.string.K_WEIBO_ID);
		Integer renrenId = Utils.isEmpty(item.getValue(R.string.K_RENREN_ID)) ? 0 : item.getInt( R.string.K_RENREN_ID);
		
		HashMap<String, Object> row = new HashMap<String, Object>();		
		row.put("header", getString(R.string.accounts));
		listItems.add(row);
		
		// Rows are added in order Twitter, Facebook, Weibo, Renren, Foursquare. Each needs a
		// positive id and its capitalised service name in the configured share services.
		if (twitterId != null && twitterId > 0 && confMan.getShareServices().contains(Strings.capitalize("twitter"))) {
			HashMap<String, Object> twitterRow = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialProfile("twitter");
				}
			};
			twitterRow.put("action", action);
			twitterRow.put("label", getString( R.string.twitter));
			twitterRow.put("tintIcon", false);
			twitterRow.put("icon", R.drawable.twitter);
			listItems.add(twitterRow);
			noAccounts = false;
		}

		if (facebookId != null && facebookId > 0 && confMan.getShareServices().contains(Strings.capitalize("facebook"))) {
			HashMap<String, Object> facebookRow = new HashMap<String, Object>();					
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialProfile("facebook");
				}
			};
			facebookRow.put("action", action);
			facebookRow.put("label", getString( R.string.facebook));
			facebookRow.put("tintIcon", false);	
			facebookRow.put("icon", R.drawable.facebook);
			listItems.add(facebookRow);
			noAccounts = false;
		}
		
		if (weiboId != null && weiboId > 0 && confMan.getShareServices().contains(Strings.capitalize("weibo"))) {
			HashMap<String, Object> weiboRow = new HashMap<String, Object>();					
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialProfile("weibo");
				}
			};
			weiboRow.put("action", action);
			weiboRow.put("label", getString( R.string.weibo));
			weiboRow.put("tintIcon", false);	
			weiboRow.put("icon", R.drawable.weibo);
			listItems.add(weiboRow);
			noAccounts = false;
		}
		
		if (renrenId != null && renrenId > 0 && confMan.getShareServices().contains(Strings.capitalize("renren"))) {
			HashMap<String, Object> renrenRow = new HashMap<String, Object>();					
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialProfile("renren");
				}
			};
			renrenRow.put("action", action);
			renrenRow.put("label", getString( R.string.renren));
			renrenRow.put("tintIcon", false);	
			renrenRow.put("icon", R.drawable.renren);
			listItems.add(renrenRow);
			noAccounts = false;
		}
		
		// Foursquare is left out when defaultOnly is true, and it is checked against the check-in
		// services rather than the share services.
		if (!defaultOnly && foursquareId != null && foursquareId > 0 && confMan.getCheckinServices().contains(Strings.capitalize("foursquare"))) {
			HashMap<String, Object> foursquareRow = new HashMap<String, Object>();					
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialProfile("foursquare");
				}
			};
			foursquareRow.put("action", action);
			foursquareRow.put("label", getString( R.string.foursquare));
			foursquareRow.put("tintIcon", false);
			foursquareRow.put("icon", R.drawable.foursquare);
			listItems.add(foursquareRow);
			noAccounts = false;
		}
		
		// When no account row was added, a placeholder text row is added instead, so the Accounts
		// header is never left empty.
		if (noAccounts) {
			TextView noAccountsText = new TextView(this);
			ViewBuilder.infoText(noAccountsText, getString( R.string.no_accounts), true);
			noAccountsText.setMinimumHeight(Utils.pix(48));
			int padding = Utils.pix(10);
			noAccountsText.setPadding(padding, padding, padding, padding);
			HashMap<String, Object> noAccountsRow = new HashMap<String, Object>();
			noAccountsRow.put("view", noAccountsText);
			listItems.add(noAccountsRow);
		}
	}
	
	@Override
	protected void onDestroy() {								
		super.onDestroy();					
		// This decrement balances the increment in onCreate, so the count reflects instances not
		// yet destroyed.
		creationCount--;
	}
	
	/**
	 * The request runs off the calling thread. Its reply is stored in addFriendResult before
	 * friendAdded is posted through handler, so the callback reads the stored value.
	 */
	private void addFriend() {
		operationRunning(true);
		
		Thread thread = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getFriendsAddUrl(userId);
				HttpClient httpClient = HttpClient.get();
				addFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendAdded);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "addFriend()"}));
		
		thread.start();
	}
	
	/**
	 * Works like addFriend, but uses the delete URL, deleteFriendResult and friendDeleted.
	 */
	private void deleteFriend() {
		operationRunning(true);
		
		Thread thread = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getFriendsDeleteUrl(userId);
				HttpClient httpClient = HttpClient.get();
				deleteFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendDeleted);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "deleteFriend()"}));
		thread.start();						
	}
	
	/**
	 * Works like addFriend, but uses the block URL, blockFriendResult and friendBlocked.
	 */
	private void blockFriend() {
		operationRunning(true);
		
		Thread thread = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getFriendsBlockUrl(userId);
				HttpClient httpClient = HttpClient.get();
				blockFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendBlocked);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "blockFriend()"}));
		thread.start();						
	}
	
	/**
	 * Works like addFriend, but uses the unblock URL, unblockFriendResult and friendUnblocked.
	 */
	private void unblockFriend() {
		operationRunning(true);
		
		Thread thread = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getFriendsUnblockUrl(userId);
				HttpClient httpClient = HttpClient.get();
				unblockFriendResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(friendUnblocked);
			}
		}, Strings.build(new String[]{TAG_USER_PROFILE, "->", "unblockFriend()"}));
		thread.start();						
	}
	
	private Runnable friendAdded = new Runnable() {
		@Override
		public void run() {
			// A null reply or any text other than "true" shows the error toast and does not
			// refetch.
			if (addFriendResult != null && addFriendResult.equals("true")) {
				String addedMessage = getString(R.string.friend_added_successfully) + " " + item.getValue(R.string.K_NICKNAME);
				MoroToast.makeText(addedMessage, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				// On success the profile is refetched with fresh data, so the button labels are
				// rebuilt from the new K_IS_FRIEND value.
				getUserProfile(true);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			}
		}
	};
	
	private Runnable friendDeleted = new Runnable() {
		@Override
		public void run() {
			if (deleteFriendResult != null && deleteFriendResult.equals("true")) {
				// The message is built before the refetch, so the nickname comes from the item
				// held at that moment.
				String deletedMessage = String.format(getString(R.string.friend_deleted_successfully), item.getValue(R.string.K_NICKNAME));
				getUserProfile(true);
				MoroToast.makeText(deletedMessage, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			}
		}
	};
	
	private Runnable friendBlocked = new Runnable() {
		@Override
		public void run() {
			// On success a refetch rebuilds the More section, so the button switches between Block
			// and Unblock.
			if (blockFriendResult != null && blockFriendResult.equals("true")) {
				MoroToast.makeText(R.string.friend_blocked_successfully, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				getUserProfile(true);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			}
		}
	};
	
	private Runnable friendUnblocked = new Runnable() {
		@Override
		public void run() {
			// Same rule as the block callback: only the literal "true" counts as success.
			if (unblockFriendResult != null && unblockFriendResult.equals("true")) {
				MoroToast.makeText(R.string.friend_unblocked_successfully, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				getUserProfile(true);
			} else {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	Runnable getDataReady() {
		return new Runnable() {

			@Override
			public void run() {
				// userGuid must be set before populateContent, because the header, More and
				// friends code compare it with deviceId or build URLs from it.
				userGuid = item.getValue(R.string.K_GUID);

				// The action bar title switches to My profile only on the device owner's own
				// profile.
				if (userGuid.equals(deviceId) && actionBar != null) {
					actionBar.setTitle(R.string.my_profile);
				}

				populateContent();
				// Hands the rebuilt list to the info adapter after populateContent has refilled
				// it.
				listAdapter.setItems(listItems);
				// Reveals the tabs hidden in createTabs, now that both lists have content.
				mTabHost.setVisibility(View.VISIBLE);
				operationRunning(false);
				initialized = true;
				// The options menu is rebuilt after initialized is set, so menu code can see the
				// loaded state.
				invalidateOptionsMenu();
			}
			
		};
	}
}
