/*
 * Turns a link string into a screen launch. For "moro" links, parseUri splits the link into a
 * controller and query values and maps the controller to an activity name through the
 * configuration. run then builds an Intent for that class with extras from the parsed fields,
 * while two names go to dedicated helpers instead. Other links go to checkForPlainURL, which opens
 * web URLs in the in-app browser or hands them to any app that can view them. Exceptions and
 * unresolved targets show a "link dead" toast.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.WebActivity;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;

public class LaunchActionHelper implements Runnable {

	public static final String TAG = LaunchActionHelper.class.getName();
	
	private Activity activity;
	private String url;
	/**
	 * Defaults for query keys absent from the link; parseUri only overwrites them.
	 */
	private String contentId = "";
	private String categoryId = "0";
	private String commentType = "fanwall";
	private String itemId = "0";
	private String controller = "";
	private String activityName;
	private String itemType = "";
	private String initiator;
	private String title;
	
	public LaunchActionHelper(Activity activity, String url, String initiator) {
		this.activity = activity;
		init(url, initiator, "");
	}
	
	public LaunchActionHelper(Activity activity, String url, String initiator, String title) {
		this.activity = activity;
		init(url, initiator, title);
	}
	
	private void init(String url, String initiator, String itemTitle) {
		this.url = url;
		this.title = itemTitle;
		this.initiator = initiator;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			
			if (UrlUtils.isMoroUrl(url)) {
				parseUri();
				
				if (!Utils.isEmpty(activityName)) {
					
					if ("Aurasma".equals(activityName)) { 
						
						AurasmaHelper.startAurasma(activity);
						
					} else if ("WHAM".equals(activityName)) {
						WhamHelper.launchWham(activity);
					} else {
						
						// The class name is the app package plus the mapped name after
						// Utils.prependSubPkgName; an unknown class throws, and the catch below
						// reports a dead link.
						Class<?> clazz = Class
								.forName(Strings.build(App.get().getPackageName(), 
													 ".",
													 Utils.prependSubPkgName(activityName)));
						
						final Intent intent = new Intent(App.get(), clazz);
						
						if (!Utils.isEmpty(initiator)) {
							intent.putExtra(IntentExtras.get("initiator"), initiator);
						}
						
						// Reply screens receive the content id as the comment id, alongside the
						// item id and comment type.
						if ("CommentsReplies".equals(activityName)) {
							intent.putExtra(IntentExtras.get("commentId"), contentId);
							intent.putExtra(IntentExtras.get("itemId"),    itemId);
						    intent.putExtra(IntentExtras.get("comment_type"),commentType);
						}
						
						if("ExtrasProxy".equals(activityName)){
							intent.putExtra(IntentExtras.get("itemId"),contentId);
						}
						
						if("MessagesReplies".equals(activityName)){
							intent.putExtra(IntentExtras.get("parentId"), contentId);
						}
						
						if (!Utils.isEmpty(controller)) {
							intent.putExtra(IntentExtras.get("controller"), controller);
						}
						
						// These generic extras are added whatever screen-specific ones were set
						// above, so contentId can appear under more than one key.
						if (!Utils.isEmpty(contentId)) {
							intent.putExtra(IntentExtras.get("guid"), contentId);
						}
						
						if (!Utils.isEmpty(title)) {
							intent.putExtra(IntentExtras.get("title"), title);
						}
						
						if (!Utils.isEmpty(categoryId)) {
							intent.putExtra(IntentExtras.get("categoryId"), categoryId);
						}
						
						// A non-numeric itemType is dropped rather than parsed, which avoids a
						// NumberFormatException.
						if (!Utils.isEmpty(itemType) && Utils.isNumeric(itemType)) {
							intent.putExtra(IntentExtras.get("itemType"), Integer.parseInt(itemType));
						}
						
						activity.startActivity(intent);
					}
				} else {
					linkDead();
				}
			} else {
				checkForPlainURL(this.url);
			}
		} catch (Exception e) {
			Log.e(TAG, "Unexpected error launching action", e);
			linkDead();
		}
	}
	
	private void linkDead() {
		MoroToast.makeText(R.string.link_dead, 0);
	}
	
	private void parseUri() {
		
		final ConfigManager confMan = ConfigManager.get();
		//Split protocol(moro://) from the controller
		final String[] parts = Strings.removeSpaces(url.substring(7)).split("\\?");
		controller = parts[0];
		
		//query parameters follow the '?'
		if (parts.length > 1 && !Utils.isEmpty(parts[1])) {
			//param to hold keysVals...
			String[] params;
			//key val value vars
			String key, val;
			params = parts[1].split("&");
			String[] paramsInner;
			for (String s : params) {  
				// A pair without "=" gets an empty value, and "a=b=c" keeps only "b". For a
				// repeated key the last one wins, and unrecognised keys are ignored.
				paramsInner = s.split("=");
				key = paramsInner[0];
				val = paramsInner.length > 1 ? paramsInner[1] : "";
				if ("category_id".equals(key)) {
					categoryId = val;
				} else if ("guid".equals(key) || 
						"id".equals(key) || 
						"content_id".equals(key) || 
						"content_guid".equals(key) ) {
					contentId = val;
				} else if("type_id".equals(key)){
					commentType = val;
				} else if("item_id".equals(key)){
					itemId = val;
				}else if ("data_type".equals(key) || "itemType".equals(key)) {
					itemType = val;
				}
			}
		}

		// Null when the controller has no entry, which run treats as a dead link.
		activityName = confMan.getControllerToSectionMap().get(controller);
		
		//check to use item list instead
		if (confMan.getValue(R.string.K_ITEM_VIEW_DEFAULT).equals("list")
				&& SectionHelper.isCoverfowItem(activityName)) {
			itemType = Integer.toString(SectionHelper.getItemType(activityName));
			activityName = SectionHelper.getItemListActivity(activityName);
		}
    }
	
	private void checkForPlainURL(String urlToOpen){
	     if(!Utils.isEmpty(urlToOpen)){
	         if(urlToOpen.indexOf("www.") == 0){
	        	urlToOpen = Strings.build("http://", urlToOpen);
	         }
	         
	         final Uri uri = Uri.parse(urlToOpen);

	         // Valid web URLs that are neither map nor store links open in WebActivity, but only
	         // while the network is up. Map and store links fall through to the system viewer
	         // check.
	         if (URLUtil.isValidUrl(urlToOpen) && 
	        		 !UrlUtils.isMapUrl(urlToOpen) &&
	        		 !UrlUtils.isPlayStoreUrl(urlToOpen)){
	        	 if(Utils.isNetworkUp()){
		        	 final Intent intent = new Intent(App.get(), WebActivity.class);
		        	 intent.putExtra(IntentExtras.get("url"), urlToOpen);
		        	 intent.putExtra(IntentExtras.get("title"), title);
		        	 activity.startActivity(intent);
	        	 } else {
					MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
	        	 }
	        } else if (Utils.isIntentAvailable(Intent.ACTION_VIEW, uri)){
	        	 final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	 activity.startActivity(intent);
	         } else {
	        	linkDead();
	         }
	     }else{
	    	 linkDead();
	     }    
	}

}// #end of class
