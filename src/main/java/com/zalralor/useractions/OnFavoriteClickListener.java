/*
 * Toggles whether an item, identified by an id and a controller name, is a favorite, both on a
 * server and in a local boolean preference. execute() reads the preference flag stored under a key
 * built from the controller and item id, and uses it to choose add or remove.
 * changeFavoriteStatus() then sends the request on a background thread. Only on success does it
 * update the flag and the remembered menu icon, and show a toast, through the handler. The item id
 * and the key must change together, and the constructor, setItemId and execute(String) each
 * rebuild the key.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnFavoriteClickListener extends MoroActionListener {
	
	public static final String TAG = OnFavoriteClickListener.class.getName();
	
	private static final int DIALOG_CONFIRM_SAVE_FAVORITE = 1;
	
	private String itemId;
	
	private String controller;
	
	private String favKey;
	
	private MenuItem menuItem;
	
	public OnFavoriteClickListener(Activity activity, String itemId, String controller) {
		this(activity, itemId, controller, null);
	}
	
	public OnFavoriteClickListener(Activity activity, String itemId, String controller, 
			OnUserActionFavorite callback) {
		
		super(activity);
		
		this.callback = callback;
		this.itemId = itemId;
		this.controller = controller;
		// The key has the form prefix_controller_itemId: controller "news" and item "42" give
		// "favortie_news_42", so the same id under two controllers keeps separate flags.
		favKey = Strings.build(new String[] {"favortie", "_", controller, "_", itemId});
	}	
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Kept so the asynchronous success step can change this item's icon; if the action starts
		// some other way it stays null and the icon update is skipped.
		menuItem = item;
		return super.onMenuItemClick(item);
	}
	
	public void execute(String _itemId) {
		// The key is rebuilt before execute() because it contains the id; without this step, the
		// previous item's flag would decide between add and remove.
		itemId = _itemId;
		favKey = Strings.build(new String[] {"favortie", "_", controller, "_", itemId});
		
		execute();
	}
	
	@Override
	public void execute() {
		// When offline, nothing is sent and the flag is left unchanged.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			
		} else if (prefMan.getBoolean(favKey)) {
			changeFavoriteStatus(true);
			
		} else  {
			changeFavoriteStatus(false);
		}
	}
	
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		
		AlertDialog.Builder dialogBuilder;
		
		// Only this id builds a dialog; for any other id, null is stored in dialogs and returned.
		switch (id) {
		case DIALOG_CONFIRM_SAVE_FAVORITE:
			dialogBuilder = new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
            	.setTitle(R.string.save_favorite_dialog_title)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      	dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
                      	// Yes always takes the add path, without checking the stored flag.
                      	changeFavoriteStatus(false);
                    }                              
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    	dismissDialog(DIALOG_CONFIRM_SAVE_FAVORITE);
                    }
                })
                .setMessage(App.get().getString(R.string.save_favorite_dialog_text));
			
            dialog = dialogBuilder.create();
            break;
		}		
		
		dialogs.put(id, dialog);
		return dialog;
	}	
	
	/**
	 * Function saves selected item as favorite or removes it from 
	 * favorites if already saved.
	 */	
	private void changeFavoriteStatus(final boolean removeFromFavorites) {		
		
		// Posted only after a successful request, so the local flag changes only once the server
		// has accepted the change.
		final Runnable postExecute = new Runnable() {
			public void run() {				
				if (removeFromFavorites) { // remove from favorites
					if (prefMan.getBoolean(favKey)) {
						// Removal deletes the key instead of storing false.
						prefMan.remove(favKey);
					}
					
					if (menuItem != null)
						menuItem.setIcon(MenuHelper.getResId("ab_favorite_icon"));
					
					MoroToast.makeText(R.string.favorite_removed, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
					
				} else { // add to favorites
					prefMan.setBoolean(favKey, true);
					if (menuItem != null)
						menuItem.setIcon(ThemeManager.FACTORY.newColoredBitmap(
								MenuHelper.getResId("ab_favorite_icon"), R.string.K_ALT_TEXT_COLOR));
					
					MoroToast.makeText(R.string.favorite_added, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
				}
			}
		};
		
		final Runnable saveFavorite = new Runnable() {
			public void run() {		
				String dataSource;
				
				if (removeFromFavorites) { // remove from favorites
					// The removal URL has no item id; the item is identified by the guid and
					// controller parameters, plus remove_by_content.
					dataSource = ConfigManager.get().getFavoritesRemoveUrl("remove");
				} else { // add to favorites
					dataSource = ConfigManager.get().getFavoritesUrl("add", itemId);
				}

		        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("guid", itemId));
		        params.add(new BasicNameValuePair("controller", controller));
		        
		        if (removeFromFavorites) {
		        	params.add(new BasicNameValuePair("remove_by_content", "1"));
		        }
				
				HttpClient httpClient = HttpClient.get();
				// On failure only an error toast appears; the flag and icon keep their old state,
				// so a retry takes the same path.
				if (Utils.isFalse(httpClient.postRequest(dataSource, params))) {
					handler.post(new Runnable() {
						public void run() {
							MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
						}
					});
					return;
				}
				
				handler.post(postExecute);
			}
		};
		
		ThreadFactory.newThread(saveFavorite, Strings.build(new String[] {TAG, "->", 
				"saveFavorite()"})).start();	
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
		// Uses the same key rule as the constructor.
		favKey = Strings.build(new String[] {"favortie", "_", controller, "_", itemId});
	}

}
