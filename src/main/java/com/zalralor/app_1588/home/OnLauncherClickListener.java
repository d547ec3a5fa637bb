/*
 * Turns a configured tab into a navigation action. The constructor copies the tab's controller,
 * title, URL and category id. execute, reached from onClick or called directly, maps the
 * controller to a section name, then launches a special feature, runs a moro URL action or starts
 * the section's activity class found by reflection. A section whose in-app purchase is not
 * unlocked opens the purchase list instead, and any exception shows a dead-link toast.
 */
package com.zalralor.app_1588.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalralor.app_1588.InAppPurchaseList;
import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.AurasmaHelper;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SectionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.WhamHelper;
import com.zalralor.models.DataRow;

import java.util.Hashtable;
import java.util.List;

public class OnLauncherClickListener implements View.OnClickListener {

	public static final String TAG = OnLauncherClickListener.class.getName();

	private String controller;
	private String title;
	private String url;
	private String categoryId;
	private Activity activity;
	private boolean noActivityHistory;

	public OnLauncherClickListener(Activity activity, int index) {
		this(activity, index, false);
	}

	public OnLauncherClickListener(Activity activity, int index, boolean noActivityHistory) {
		this.activity = activity;
		this.noActivityHistory = noActivityHistory;
		List<DataRow> tabs = ConfigManager.get().getTabData();
		// The index must be within the tab list, or construction throws.
		DataRow tab = tabs.get(index);
		this.controller = tab.getValue(R.string.K_TAB_CONTROLLER);
		this.title = tab.getValue(R.string.K_TAB_DISPLAY_NAME);
		this.url = tab.getValue(R.string.K_URL);
		this.categoryId = tab.getValue(R.string.CATEGORY_ID);
	}
	
	@Override
	public void onClick(View v) {
		if ( Debug.NAVIGATION_FEEDBACK_ENABLED ) {
			Utils.shortVibrate();
		}

		execute();
	}

	public void execute() {

		ConfigManager confMan = ConfigManager.get();
		Context context = App.get();
		Hashtable<String, String> controllerToSectionMap = confMan.getControllerToSectionMap();

		try {
			Hashtable<String, String> secMap = controllerToSectionMap;
			String name = secMap.get(this.controller);
			// Stays -1 unless a list-mode redirect to a coverflow list activity sets it.
			int itemType = -1;

			// Nothing happens when the network is down and the section is not available offline.
			if (Utils.isNetworkUp() || Utils.isAvailableOffline(name) )	 {

				int resId = confMan.getDefaultSectionTitleResId(title);
				if (resId != -1) {
					// The localized title is written back to the field, so later clicks reuse it;
					// -1 means the title matched no default section.
					title = context.getString(resId);
				}

				// Checked in order: the Aurasma controller or a URL naming it, then the WC
				// controller, then a moro URL, and only then the section activity.
				if (controller.equals("MRAurasmaViewController") || 
						(!Utils.isEmpty(url) && url.contains("MRAurasmaViewController"))) {
					AurasmaHelper.startAurasma(activity);
				}
				else if (controller.equals("MRWCViewController")) {
					WhamHelper.launchWham(activity);
				} 
				else if ( UrlUtils.isMoroUrl(url) ) {
					new LaunchActionHelper(activity, url, "Home", title).run();
				}
				else {

					// if we are in 'list' mode, see if we're supposed to be going to a coverflow section
					if (confMan.getValue(R.string.K_ITEM_VIEW_DEFAULT).equals("list") && SectionHelper.isCoverfowItem(name)) {
						itemType = SectionHelper.getItemType(name);
						name = SectionHelper.getItemListActivity(name);
					}

					String className = Strings.build(new String[] { context.getPackageName(), ".", Utils.prependSubPkgName(name) });
					// Throws ClassNotFoundException when no such activity exists, which the catch
					// below turns into the dead-link toast.
					Class<?> clazz = Class.forName(className);

					if(clazz != null) {

						StringBuffer urlBuffer = new StringBuffer("moro://");
						urlBuffer.append(this.controller);
						if(!Utils.isEmpty(categoryId)) {
							urlBuffer.append("?category_id=" + categoryId);
						}
						String moroUrl = urlBuffer.toString();

						boolean locked = false;
						DataRow iaPurchase = confMan.getData(R.string.K_IA_PURCHASE_ANDROID);
						if (iaPurchase != null) {
							DataRow row = iaPurchase.getChild(moroUrl);
							if (row != null) {
								ContentManager lockedMan = ContentManager.newInstance();
								// Locked when the row's product and term are not unlocked; tabs
								// without a purchase row are never locked.
								locked = !lockedMan.isIapUnlocked(row.getValue(R.string.K_PRODUCT), row.getValue(R.string.K_TERM));
							}
						}

						Intent intent;
						if (locked) {
							intent = new Intent(context, InAppPurchaseList.class);
						} 
						else {
							intent = new Intent(context, clazz);
							intent.putExtra(IntentExtras.get("title"), title);
							// The item type and controller extras are sent only for coverflow
							// redirects or the Categories section.
							if (itemType > -1 || name.equals("Categories")) {
								intent.putExtra(IntentExtras.get("itemType"), itemType);
								intent.putExtra(IntentExtras.get("controller"), controller);
							}

							if(!Utils.isEmpty(categoryId)) {
								intent.putExtra(IntentExtras.get("categoryId"), categoryId);
								// The category id is sent under both the categoryId and guid keys.
								intent.putExtra(IntentExtras.get("guid"), categoryId);
							}
							if(!Utils.isEmpty(url)) {
								intent.putExtra(IntentExtras.get("url"), url);
							}
						}

						if ( noActivityHistory ) {
							// setFlags replaces any other flags, and NO_HISTORY keeps the launched
							// activity off the back stack.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						}                                              

						activity.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			Log.e(TAG, "", e);
		}
	} 

}
