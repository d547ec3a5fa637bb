/*
 * Builds and dispatches the app's ActionBarSherlock menus through one shared instance.
 * addGlobalOptions puts the home, preferences, search and accounts entries into ROOT_GROUP on
 * pre-Honeycomb devices, and handleMenuOption later routes clicks from that group by id, checking
 * the network before each action. addMenuOption and addSubMenuOption turn MoroMenuItem models into
 * action bar entries wired to the model's own listener. isMenuDisabled and addContextMenu hide
 * comment and share entries when ConfigManager turns those features off. getResId picks a light or
 * dark icon variant from the theme's navigation title colour.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserAccount;
import com.zalralor.app_1588.user.UserSettings;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnShareClickListener;

public class MenuHelper {
	public static final String TAG = MenuHelper.class.getName();
	/**
	 * Group id shared by the global options; handleMenuOption dispatches by item id only for items
	 * in this group, so a global option added under another group would be ignored there.
	 */
	public final static int ROOT_GROUP = 1;
	
	// Menu item ids and icon resource names.
	public interface MenuItems {
		/**
		 * HOME, GENERAL_SETTINGS, SEARCH and ACCOUNTS are the ids matched in handleMenuOption, and
		 * COMMENT and SHARE are the ids filtered in addContextMenu.
		 */
		public final static int GENERAL_SETTINGS	= 0;
		public final static int HOME				= 1;
		public final static int SEARCH				= 2;
		public final static int ACCOUNTS			= 3;
		public final static int FLAG				= 4;
		public final static int DELETE				= 5;
		public final static int VIEW				= 6;
		public final static int SHARE				= 7;
		public final static int COMMENT				= 8;
		public final static int FAVORITE			= 9;
		public final static int LIKE				= 10;
		public final static int CHECKIN             = 11;
		
		// Resource names
		public final static String SHARE_RES		= "ab_share_icon";
		/**
		 * getResId appends _light or _dark to whatever base name it receives, so a name such as
		 * ab_refresh_icon would resolve to ab_refresh_icon_light or ab_refresh_icon_dark.
		 */
		public final static String REFRESH_RES		= "ab_refresh_icon";
		public final static String PLAY_RES			= "ab_play_icon";
		public final static String PAUSE_RES		= "ab_pause_icon";
		public final static String COVER_RES		= "ab_cover_icon";
		public final static String SEARCH_RES		= "ab_search_icon";
		public final static String LIST_RES			= "ab_list_icon";
		public final static String SETTINGS_RES		= "ab_settings_icon";
		public final static String FILTER_RES		= "ab_filter_icon";
		public final static String QR_RES			= "ab_qr_icon";
		public final static String INFO_RES			= "ab_info_icon";
		public final static String COMMENT_RES		= "ab_comment_icon";
		public final static String CALENDAR_RES		= "ab_calendar_icon";
		public final static String FLAG_RES			= "ab_flag_icon";
		public final static String LIKE_RES			= "ab_like_icon";
		public final static String ACTIVITY_RES		= "ab_activity_icon";
		public final static String FAVORITE_RES		= "ab_favorite_icon";
		public final static String REPLY_RES		= "ab_reply_icon";
		public final static String CHECKIN_RES      = "ab_checkin_icon";
		
		public final static String BACK_RES			= "back_icon";
		public final static String FORWARD_RES		= "forward_icon"; 
		public final static String WEB_RES			= "browser_icon";
		public final static String BUY_RES			= "buy_icon";
	}
	
	// ===============
	//  Singleton
	// ===============
	private static final MenuHelper INSTANCE = new MenuHelper();
	
	// Private ctor to prevent instantiation
	private MenuHelper() {	}
	
	/**
	 * Returns the single eagerly created instance; MenuHelper has no instance fields, so the
	 * instance carries no state between calls.
	 */
	public static MenuHelper get() {
		return INSTANCE;
	}
	//================
	
	public void addGlobalOptions(Menu menu) {
		// On Honeycomb and later nothing is added. Otherwise every entry goes into ROOT_GROUP with
		// sort order 0 and SHOW_AS_ACTION_NEVER, which keeps them out of the bar itself and leaves
		// them in insertion order: home, preferences, optional search, accounts.
		if(Versions.preHoneycomb()) {
			Context context = App.get();
			ConfigManager confMan = ConfigManager.get();
			String homeTitle = context.getString(R.string.home);
			String prefsTitle = context.getString(R.string.preferences);
			
			int showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
			
			// == Home ==
			menu.add(ROOT_GROUP, MenuItems.HOME, 0, homeTitle)
				.setIcon(R.drawable.ic_menu_home).setShowAsAction(showAsAction);
			// == Preferences ==
			menu.add(ROOT_GROUP, MenuItems.GENERAL_SETTINGS, 0, prefsTitle)
				.setIcon(R.drawable.ic_menu_preferences).setShowAsAction(showAsAction);
			// == Search ==
			if(confMan != null && !confMan.isCore()) {
				// Search is offered only when a ConfigManager exists and the app is not core; a
				// null ConfigManager simply leaves search out.
				String searchTitle = context.getString(R.string.search);
				menu.add(ROOT_GROUP, MenuItems.SEARCH, 0, searchTitle)
					.setIcon(R.drawable.ic_menu_search).setShowAsAction(showAsAction);
			}
			// == Accounts ==
			String accountsTitle = context.getString(R.string.accounts);
			menu.add(ROOT_GROUP, MenuItems.ACCOUNTS, 0, accountsTitle)
			.setIcon(R.drawable.ic_menu_account_list).setShowAsAction(showAsAction);
		}
	}

	/**
	 * Returns true for an item whose listener is a comment listener while commenting or
	 * Debug.SOCIAL_ENABLED is off, or a share listener while sharing or that flag is off. Items
	 * with any other listener are never disabled. Example: with sharing enabled but SOCIAL_ENABLED
	 * false, a share item is still hidden.
	 */
	private boolean isMenuDisabled(MoroMenuItem item) {
		ConfigManager confMan = ConfigManager.get();
		MoroActionListener menuListener = item.getActionListener();
		boolean commentingDisabled = !confMan.isCommentingEnabled();
		boolean sharingDisabled = !confMan.isSharingEnabled();
		boolean socialDisabled = !Debug.SOCIAL_ENABLED;
		
		return (menuListener instanceof OnCommentClickListener &&
				(commentingDisabled || socialDisabled)) ||
		
		(menuListener instanceof OnShareClickListener &&
				(sharingDisabled || socialDisabled));
	}
	
	/**
	 * Adds an action bar item for the given MoroMenuItem, unless it is disabled.
	 * @param menu
	 * @param moroItem
	 */
	public void addMenuOption(Menu menu,
							  MoroMenuItem moroItem) {
		// Disabled items are dropped before anything is added, so the menu gets no entry and
		// moroItem never receives a MenuItem.
		if(isMenuDisabled(moroItem)) return;
		
		// Added by title only, so its clicks reach the listener set below rather than the
		// ROOT_GROUP handling in handleMenuOption.
		MenuItem menuItem = menu.add(moroItem.getTitle());
		// Details view that might appear in the action bar
		if(moroItem.getView() != null) {
			View view = moroItem.getView();
			if(Versions.preHoneycomb()) {
			}
			// A custom view takes precedence; when one is present the drawable and resource id are
			// ignored.
			menuItem.setActionView(view);
		}
		// Icon only
		else {
			// A Drawable object wins over the resource id, which is used only when no Drawable is
			// set.
			if(moroItem.getDrawable() != null) {
				menuItem.setIcon(moroItem.getDrawable());
			}
			else {
				menuItem.setIcon(moroItem.getResId());
			}
		}
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(moroItem.getActionListener());
		// Stores the created MenuItem back on the model so later code can reach the live action
		// bar item.
		moroItem.setMenuItem(menuItem);
	}

	/**
	 * Adds a submenu for the given MoroMenuItem, unless it is disabled.
	 * @param menu
	 * @param moroItem
	 */
	public void addSubMenuOption(Menu menu,
								MoroMenuItem moroItem) {
		// Uses the same filter as addMenuOption. Unlike it, the icon comes only from the resource
		// id, the listener goes on the submenu's header item, and the model is not given the
		// MenuItem.
		if(isMenuDisabled(moroItem)) return;
		
		SubMenu subMenu = menu.addSubMenu(moroItem.getTitle());
		subMenu.getItem();
		MenuItem subItem = subMenu.getItem();
		subMenu.setIcon(moroItem.getResId());
		subItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		subItem.setOnMenuItemClickListener(moroItem.getActionListener());
	}



	/**
	 * Filters by id alone: COMMENT is skipped when commenting is off and SHARE when sharing is
	 * off. Unlike isMenuDisabled, the social flag and listener type are ignored, and every other
	 * id is added as given.
	 */
	public void addContextMenu(ContextMenu menu,
							   int groupId,
							   int itemId,
							   int sortOrder,
							   String title) {
		ConfigManager confMan = ConfigManager.get();
		if(itemId == MenuItems.COMMENT && !confMan.isCommentingEnabled()) {
			return;
		}
		if(itemId == MenuItems.SHARE && !confMan.isSharingEnabled()) {
			return;
		}
		menu.add(groupId, itemId, sortOrder, title);
	}
	
	/**
	 * The action bar home button is checked first, whatever its group. Otherwise only ROOT_GROUP
	 * items are handled, and another group or an unknown id does nothing. Each global action first
	 * checks Utils.isNetworkUp and shows the not_available_offline toast near the bottom when it
	 * is down.
	 */
	public void handleMenuOption(MenuItem item, Activity activity) {
		Context context = App.get();
		ConfigManager confMan = ConfigManager.get();
		
		// == Back to Home ==
		if(item.getItemId() == android.R.id.home) {
			(new BackToHome(activity)).call();
		}
		// == Other global menu options ==
		else if(item.getGroupId() == ROOT_GROUP) {
            switch(item.getItemId()) {

				// == Settings ==
			    case MenuItems.GENERAL_SETTINGS:
				    if(Utils.isNetworkUp()) {
					    // CLEAR_TOP with SINGLE_TOP reuses a settings activity already on the back
					    // stack, removing the activities above it, instead of stacking a new copy.
					    Intent userSettings = new Intent(context, UserSettings.class);
					    userSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							    Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    activity.startActivity(userSettings);
				    }
				    else {
					    MoroToast.makeText(R.string.not_available_offline,
					    		Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				    }
				    break;

				// == Home ==
			    case MenuItems.HOME:
				    // A false result from call takes the share path below, which uses the
				    // configured app id and app name.
				    boolean wentBackToHome = (new BackToHome(activity)).call();
				    // Share the app when "Home" is clicked from Home
				    if(!wentBackToHome) {
					    if(Utils.isNetworkUp()) {
						    OnShareClickListener shareAppListener =
								    new OnShareClickListener(activity, confMan.getAppId(), "app");
						    shareAppListener.setShareTitle(confMan.getAppName());
						    shareAppListener.execute();
					    }
					    else {
						    MoroToast.makeText(R.string.not_available_offline,
						    		Toast.LENGTH_SHORT, MoroToast.BOTTOM);
					    }
				    }
				    break;

				// == Search ==
			    case MenuItems.SEARCH:
				    if(Utils.isNetworkUp()) {
					    activity.onSearchRequested();
				    }
				    else {
					    MoroToast.makeText(R.string.not_available_offline,
					    		Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				    }
				    break;

				// == Accounts ==
			    case MenuItems.ACCOUNTS:
				    if(Utils.isNetworkUp()) {
					    // Same flags as settings, so an existing accounts screen is brought
					    // forward rather than duplicated.
					    Intent userAccount = new Intent(context, UserAccount.class);
					    userAccount.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							    Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    activity.startActivity(userAccount);
				    }
				    else {
					    MoroToast.makeText(R.string.not_available_offline,
					    		Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				    }
				    break;
		    }
		}
	}
	
	/**
	 * Matches the service name exactly and case-sensitively. A null or unknown name, or a
	 * different case such as Facebook, yields -1, which is not a drawable id and has to be checked
	 * before use.
	 */
	public static int getSocialIconResId(String socialService) {
		return "facebook".equals(socialService) ? R.drawable.ab_sub_facebook :
			"twitter".equals(socialService) ? R.drawable.ab_sub_twitter :
				"foursquare".equals(socialService) ? R.drawable.ab_sub_foursquare :
					"weibo".equals(socialService) ? R.drawable.ab_sub_weibo :
						"renren".equals(socialService) ? R.drawable.ab_sub_renren :
							-1;
	}
	
	/**
	 * Checks the brightness of the theme's navigation title colour: above 200 it looks up
	 * menuItemName plus _light, otherwise plus _dark, as a drawable in the app package. Example:
	 * with a bright title colour, ab_share_icon resolves to ab_share_icon_light. getIdentifier
	 * returns 0 when no such drawable exists.
	 */
	public static int getResId(String menuItemName) {
		Context context = App.get();
		ThemeManager themeMan = ThemeManager.get();
		int resId;
		int navColor = themeMan.getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR);
		int brightness = GraphicsHelper.getBrightness(navColor);
		// The comparison is strict, so a brightness of exactly 200 counts as dark and selects the
		// _dark icon.
		boolean lightNav = brightness > 200;
		
		// If nav title color is bright, use the light menu icon
		if(lightNav) {
			String resName = Strings.build(menuItemName, "_light");
			resId = context.getResources().getIdentifier(resName,
				  "drawable", context.getPackageName());
		}
		// ...otherwise the dark one
		else {
			String resName = Strings.build(menuItemName, "_dark");
			resId = context.getResources().getIdentifier(resName,
					  "drawable", context.getPackageName());
		}
		return resId;
	}
}
