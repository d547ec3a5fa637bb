/*
 * Abstract tabbed screen that shows a user's profile as a themed header plus a list of rows.
 * onCreate builds the layout, one hidden tab, the header and the list adapter. Subclasses fetch
 * the profile through getUserProfile. onDataReady keeps the first UserProfileModel row in item and
 * posts the subclass's dataReady runnable to the handler. populateContent then appends maps to
 * listItems in a fixed section order, and every populate method reads item, so item must be set
 * first. A login or logout forces a fresh profile fetch.
 */
package com.zalralor.app_1588.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.badges.Badges;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.Vals;
import com.zalralor.framework.AbstractTabActivityII;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnUserActionLogin;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractUser extends AbstractTabActivityII implements OnUserActionLogin {
	public static final String TAG_ABSTRACT = UserAccount.class.getName();
	
	LayoutInflater mInflater;
	RelativeLayout progress;
	
	String deviceId;
	String userId = "0";
	TextView status;
	/**
	 * Rows for the list, each a map keyed by header, label, icon, value, action (a Runnable) or
	 * view (a ready-made View); the populate methods only append to it and never clear it.
	 */
	ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	
	UserAccountListAdapter listAdapter;
	ListView userAccountList;
	
	RelativeLayout headerView;
	private LinearLayout scoreWrapper;
	private ThreadedImageView thumb;
	private LayerDrawable twotoneBoxDrawable;
	/**
	 * Text colour states built once per instance from theme keys and shared by the header boxes
	 * and the status text.
	 */
	ColorStateList globalStateList = ThemeManager.FACTORY.newTextColorStates(R.string.K_GLOBAL_TEXT_COLOR);
	ColorStateList altStateList = ThemeManager.FACTORY.newTextColorStates(R.string.K_ALT_TEXT_COLOR);

	/**
	 * The profile row from the latest onDataReady; it is null until then, and populateHeader and
	 * the populate methods dereference it.
	 */
	DataRow item;

	public AbstractUser(){
		initDrawables();
	}

	/**
	 * Initialised while AbstractUser itself is being constructed, so a subclass's getDataReady
	 * runs before that subclass's own field initialisers and constructor body.
	 */
	Runnable dataReady = getDataReady();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_account);
		ViewBuilder.windowBackground(findViewById(R.id.window));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		deviceId = confMan.getDeviceId();
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Hidden dummy tab
		super.initTabHost();
		TabView dummy = new TabView(this);
		dummy.setVisibility(View.GONE);
		dummy.init("dummy");
		
		// Registers one tab whose content comes from this activity as the tab content factory,
		// with an invisible indicator so no tab selection shows.
		mTabHost.addTab(mTabHost.newTabSpec("dummy")
		        .setIndicator(dummy)
		        .setContent(this));
		
		initHeader();
		
		listAdapter = new UserAccountListAdapter(this);
		// The same hasBackgroundImage flag goes to the adapter and to ViewBuilder.listView, so
		// rows and list agree on background styling.
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		userAccountList = (ListView) findViewById(R.id.user_info_list);
		// The list returned by ViewBuilder.listView is the one kept, replacing the one found by
		// id.
		userAccountList = ViewBuilder.listView(
				userAccountList, null, listAdapter, hasBackgroundImage(), true);
		userAccountList.setFooterDividersEnabled(true);
		
	}
	
	/**
	 * The call order fixes the order of sections in the list, because each call appends its rows
	 * to listItems.
	 */
	void populateContent(){
		populateBadges();
		populateFriends();
		populateAccounts(false);
		populatePoints();
		populateMore();
	}

	/**
	 * Before the base class sets initialized, the large in-layout spinner is shown or hidden;
	 * afterwards the action-bar indeterminate spinner is used. In both cases the window view is
	 * disabled while an operation runs.
	 */
	void operationRunning(boolean isRunning) {
		if (initialized) {
			setSupportProgressBarIndeterminateVisibility(isRunning);
		} else {
			progress.setVisibility((isRunning) ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.window).setEnabled(!isRunning);
	}

	/**
	 * Posted on data errors so the spinner is cleared on the handler's thread.
	 */
	private Runnable error = new Runnable(){
		public void run(){
			operationRunning(false);
		}
	};

	@Override
	public void onDataError(Exception e) {
		// The view change is posted to handler rather than done here, so it runs on the handler's
		// thread.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The cast assumes the data source delivers a UserProfileModel; only its first row is
		// kept.
		UserProfileModel model = (UserProfileModel)data;
		item = model.getFirst();
		handler.post(dataReady);
	}
	
	abstract Runnable getDataReady();

	@Override
	public void onUserLoginSuccessfully(String message) {
		// force is true so the profile is fetched again after the login state changes.
		getUserProfile(true);
	}
	
	@Override
	public void onUserLogoutSuccessfully(String message) {
		getUserProfile(true);
	}
	
	@Override
	protected String getBackgroundImageUrl(){
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	abstract void getUserProfile(boolean force);
	
	abstract void populateFriends();
	
	abstract void populateAccounts(boolean hasOpenSocialAccount);
	
	abstract void populateStatus();
	
	
	/********************************************************************************/
	/********************************************************************************/
	/********************************* User Header **********************************/
	private void initHeader(){
		// Inflated with no parent; the header is built once in onCreate and filled later by
		// populateHeader.
		headerView = (RelativeLayout) mInflater.inflate(R.layout.user_account_header, null);
		headerView.setBackgroundDrawable(ThemeManager.FACTORY.newListColorStates(Color.WHITE, false));
		
		scoreWrapper = (LinearLayout) headerView.findViewById(R.id.score_wrapper);
		
		thumb = (ThreadedImageView) headerView.findViewById(R.id.thumb);
		// The thumbnail is set up once at 100 by 100; populateHeader only changes its URL.
		thumb.init(null, null, 100, 100);
		
		ImageView img = (ImageView) headerView.findViewById(R.id.recent_activity_icon);
		img.setBackgroundDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.ab_activity_icon_light, R.string.K_ALT_TEXT_COLOR));
	}

	void populateHeader(){
		// Requires item to be set; an empty activity value falls back to the no_activity string
		// below.
		thumb.setImageUrl(item.getValue(R.string.K_PROFILE_IMAGE));
		
		TextView nickname = (TextView) headerView.findViewById(R.id.nickname);
		ViewBuilder.titleText(nickname, item.getValue(R.string.K_NICKNAME));
		nickname.setTextSize(17f);
		nickname.setSelected(true);
		
		TextView recentActivity = (TextView) headerView.findViewById(R.id.recent_activity);
		if (!Utils.isEmpty(item.getValue(R.string.K_ACTIVITY))){
			ViewBuilder.infoText(recentActivity, item.getValue(R.string.K_ACTIVITY), true);
		} else {
			ViewBuilder.infoText(recentActivity, getString(R.string.no_activity), true);
		}
		
		// Cleared first so repeated calls do not stack duplicate points and rank boxes; the boxes
		// appear only when the configuration has the TopUsersViewController section.
		scoreWrapper.removeAllViews();
		if (confMan.hasSection("TopUsersViewController")){
			scoreWrapper.addView(getTwoToneView(
					getString(R.string.points).toLowerCase(), Strings.formatCount(item.getValue(R.string.K_TOTAL_POINTS))));
			scoreWrapper.addView(getTwoToneView(
					getString(R.string.rank).toLowerCase(), Strings.formatCount(item.getValue(R.string.K_RANK))));
		}
	}
	
	
	/********************************************************************************/
	/********************************************************************************/
	/******************************** User Functions ********************************/
	
	LinearLayout getStatusLayout(String msg){
		// Builds a padded wrapper around a media-box row that holds a status icon and the message
		// text; the text view is also stored in the status field, so it stays reachable after this
		// returns.
		int pix5 = Utils.pix(5);
		int pix10 = Utils.pix(10);
		LinearLayout statusWrapper = new LinearLayout(this);
		statusWrapper.setPadding(pix10, pix10, pix10, pix10);
		
		LinearLayout statusInner = new LinearLayout(this);
		statusInner.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());
		statusInner.setPadding(pix5, pix5, pix5, pix5);
		
		status = new TextView(this);
		status.setTextColor(globalStateList);
		status.setGravity(Gravity.CENTER_VERTICAL);
		ViewBuilder.bodyText(status, msg);
		
		ImageView statusIcon = new ImageView(this);
		statusIcon.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.status_icon_light, R.string.K_GLOBAL_TEXT_COLOR));
		statusIcon.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.setMargins(0, 0, pix5, 0);
		// The 34 size overrides the WRAP_CONTENT width and height passed to the constructor above.
		iconParams.width = Utils.pix(34);
		iconParams.height = Utils.pix(34);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		statusIcon.setLayoutParams(iconParams);
		
		statusWrapper.addView(statusInner,	new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		statusInner.addView(statusIcon);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		statusInner.addView(status, params);
		params.gravity = Gravity.CENTER_VERTICAL;
		return statusWrapper;
	}
	
	void populateBadges(){
		// The section appears only when badges are enabled in configuration and the profile
		// reports at least one badge in total; zero skips the header, the strip and the total row.
		int totalBadges = item.getInt(R.string.K_TOTAL_BADGES);
		if (Utils.isTrue(confMan.getValue(R.string.K_HAS_BADGES)) && totalBadges > 0){
			
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("header", getString(R.string.badges));
			listItems.add(row);
			
			populateRecentBadges();
			
			int myBadges = item.getInt(R.string.K_BADGES_COUNT);
			// With 3 earned and 20 in total, the of string is formatted with 3 and 20 as its two
			// arguments.
			String str = String.format(getString(R.string.of), myBadges, totalBadges);
			
			row = new HashMap<String, Object>();
			row.put("action", viewBadges);
			row.put("label", getString(R.string.total_badges));
			row.put("icon", R.drawable.badges_icon_light);
			row.put("value", str);
			listItems.add(row);
		}
	}
	
	void populateRecentBadges(){
		List<DataRow> badges = item.getChildren(R.string.K_BADGES);
		
		boolean hasBadge = false;
		int pix5 = Utils.pix(5);
		int pix10 = Utils.pix(10);
		int pix16 = Utils.pix(16);
		
		if (!Utils.isEmpty(badges)){
			
			int deviceWidth = (Utils.getDeviceWidth());
			// How many icons fit on one row is the width minus three pix16 margins, divided by one
			// icon slot of PIX_MEDIUM plus pix10 spacing. For example, a width of 720, pix16 of 32
			// and a slot of 100 give (720 - 96) / 100 = 6 by integer division.
			int maxBadges = (deviceWidth - (pix16 * 3)) / (Vals.PIX_MEDIUM + pix10);
			int totalBadges = badges.size();
			
			LinearLayout badgesWrapper = new LinearLayout(this);
			badgesWrapper.setOrientation(LinearLayout.VERTICAL);
			badgesWrapper.setPadding(pix16, pix5, 0, pix5);
			
			LinearLayout badgeIcons = new LinearLayout(this);
			// Stops at whichever is smaller, maxBadges or the badge count; a badge without a
			// thumbnail or URLs adds no icon but still uses up one index.
			for (int i = 0; i < maxBadges && i < totalBadges; i++) {
				DataRow badgeThumbImg = badges.get(i).getChild(R.string.K_THUMBNAIL_IMG); 
				if (badgeThumbImg != null){
					DataRow urlsRow = badgeThumbImg.getChild(R.string.K_URLS);
					if (urlsRow != null){
						String badgeURL = urlsRow.getValue(R.string.K_ONE_X);
						hasBadge = true;
						ThreadedImageView badgeImg = new ThreadedImageView(this);
						badgeImg.setScaleType(ScaleType.CENTER_CROP);
						badgeImg.init(null, null, Vals.PIX_MEDIUM, Vals.PIX_MEDIUM, false);
						badgeImg.setImageUrl(badgeURL);
						badgeImg.setPadding(0, 0, pix5, 0);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Icons get weight 1 and spread across the row only when at least two
						// badges are left out: with maxBadges 6, eight badges get weights and
						// seven do not.
						if ( maxBadges <= totalBadges - 2) {
							params.weight = 1f;
						}
						badgeIcons.addView(badgeImg, params);
					}
				}
			}
			
			// The strip row is added only if at least one icon was built; tapping it opens the
			// badges screen, the same as the total row.
			if ( hasBadge ) {
				TextView title = new TextView(this);
				title.setPadding(0, pix10, 0, pix10);
				ViewBuilder.titleText(title, getString(R.string.most_recent));
				
				badgesWrapper.addView(title);
				badgesWrapper.addView(badgeIcons);
				badgesWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("view", badgesWrapper);
				row.put("action", viewBadges);
				listItems.add(row);
			}
		}
	}
	
	private Runnable viewBadges = new Runnable(){
		public void run(){
			Intent intent = new Intent(context, Badges.class);
			// The userId extra carries the profile's device id value, not userId.
			intent.putExtra(IntentExtras.get("userId"), item.getValue(R.string.K_DEVICE_ID));
			startActivity(intent);
		}
	};
	
	void populatePoints(){
		// The header is always added. Points need the TopUsersViewController section, comments and
		// fan wall posts need comments enabled, shares need sharing enabled, and likes always
		// appear.
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.my_stats));
		listItems.add(row);
		
		if (confMan.hasSection("TopUsersViewController")) {
			row = new HashMap<String, Object>();
			row.put("label", getString(R.string.points));
			row.put("icon", R.drawable.points_icon_light);
			// Values are the raw strings from item, whereas the header formats the same totals
			// with Strings.formatCount.
			row.put("value", item.getValue(R.string.K_TOTAL_POINTS));
			listItems.add(row);
		}
		if (confMan.isCommentFeatureEnabled()) {
			row = new HashMap<String, Object>();
			row.put("label", getString(R.string.comments));
			row.put("icon", R.drawable.ab_comment_icon_light);
			row.put("value", item.getValue(R.string.K_TOTAL_COMMENTS));
			listItems.add(row);
		}
		row = new HashMap<String, Object>();
		row.put("label", getString(R.string.likes));
		row.put("icon", R.drawable.ab_like_icon_light);
		row.put("value", item.getValue(R.string.K_TOTAL_LIKES));
		listItems.add(row);
		
		if (confMan.isCommentFeatureEnabled()) {
			row = new HashMap<String, Object>();
			row.put("label", getString(R.string.fan_wall_posts));
			row.put("icon", R.drawable.ab_comment_icon_light);
			row.put("value", item.getValue(R.string.K_TOTAL_FANWALL));
			listItems.add(row);
		}
		if(confMan.isSharingFeatureEnabled()) {
			row = new HashMap<String, Object>();
			row.put("label", getString(R.string.shares));
			row.put("icon", R.drawable.ab_share_icon_light);
			row.put("value", item.getValue(R.string.K_TOTAL_SHARED));
			listItems.add(row);
		}
	}

	void populateMore(){
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.more));
		listItems.add(row);
		
		TextView activeText = new TextView(this);
		// active_since is formatted with the profile's created value exactly as item holds it.
		ViewBuilder.infoText(activeText, String.format(
				getString(R.string.active_since), item.getValue(R.string.K_CREATED)), true);
		activeText.setGravity(Gravity.CENTER);
		activeText.setMinimumHeight(Utils.pix(40));
		activeText.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
		row = new HashMap<String, Object>();
		row.put("view", activeText);
		listItems.add(row);
	}

	private RelativeLayout getTwoToneView(String lblTxt, String valTxt){
		// Inflated without a parent so the caller can attach it to scoreWrapper.
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.twotone_box_control, null);
		
		RelativeLayout layout2 = (RelativeLayout) layout.findViewById(R.id.control_wrapper);
		// Every box receives the same twotoneBoxDrawable instance created in initDrawables.
		layout2.setBackgroundDrawable(twotoneBoxDrawable);
		
		TextView lbl = (TextView) layout.findViewById(R.id.label);
		lbl.setTextColor(altStateList);
		lbl.setText(lblTxt);
		
		TextView val = (TextView) layout.findViewById(R.id.value);
		val.setTextColor(globalStateList);
		val.setText(valTxt);
		
		return layout;
	}
	
	/********************************************************************************/
	/********************************************************************************/
	/********************************** Setup Images + Colors ***********************/

	private void initDrawables(){
		// Runs from the constructor, before onCreate, so the drawable exists before any header box
		// is built.
		twotoneBoxDrawable = ThemeManager.FACTORY.newTwoToneBox(true);
	}

}
