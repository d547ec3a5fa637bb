/*
 * Shows a list of items fetched from a service URL built from itemType and categoryId, with a
 * toggle to a coverflow screen and taps that open item details. onCreate must run processExtras
 * before setDetailController and getItems so that both use the values passed in the launching
 * intent. DataAccess is handed this activity and later calls onDataReady or onDataError. Those
 * post the dataReady or error runnable to handler, which fills listAdapter or only hides the
 * progress view. The items list is shared by the adapter, context-menu and click handlers, and all
 * of them index it by list position.
 */
package com.zalralor.app_1588.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;

import java.util.List;

public class ItemsList extends AbstractListActivityII {

	public static final String TAG = ItemsList.class.getName();
	
	/**
	 * Selects the coverflow activity the toggle opens; this default is kept unless the intent
	 * supplies a non-empty value.
	 */
	private String controller = "ItemsViewController";
	/**
	 * Default item type used in the service URL and passed on to details; the extras may replace
	 * it.
	 */
	private int itemType = 1; 
	
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	private ItemsListAdapter listAdapter;
	private List<DataRow> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_media_player);
		processExtras();
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		listAdapter = new ItemsListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listView(getListView(), listAdapter, new OnItemClick(), hasBackgroundImage(), true);
		registerForContextMenu(lv);
		contextMenuEnabled = true;
		commentType = "item";
		setDetailController();
		initAdNetwork();
		getItems();
	}
	
	/**
	 * Maps itemType to the detailController name, for example 5 gives
	 * "SpeakersDetailViewController". Type 1 and every unlisted type fall back to
	 * "ItemDetailViewController".
	 */
	private void setDetailController() {
		switch (itemType) {
		case 1:
			detailController = "ItemDetailViewController"; 
			break;
		case 5:
			detailController = "SpeakersDetailViewController";
			break;
		case 6:
			detailController = "DirectoryDetailViewController";
			break;
		default : 
			detailController = "ItemDetailViewController"; 
			break;
		}
	}
	
	private void getItems() {
		progress.setVisibility(View.VISIBLE);
		//----------Get and Parse Service Call--------------------
		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Items", this);
	}
	
	/**
	 * Does nothing when extras is null. controller changes only for a non-empty string, while
	 * itemType and categoryId change whenever their key is present.
	 */
	private void processExtras() {
		if (null != extras) {
			if (!Utils.isEmpty(extras.getString(IntentExtras.get("controller")))) {
				controller = extras.getString(IntentExtras.get("controller"));
			}
			if (extras.containsKey(IntentExtras.get("itemType"))) {
				itemType = extras.getInt(IntentExtras.get("itemType"));  
			}
			if (extras.containsKey(IntentExtras.get("categoryId"))) {
				categoryId = extras.getString(IntentExtras.get("categoryId"));
			}
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches the media player each time the activity returns.
		if (null != mediaPlayer) {
			mediaPlayer.reattach();
		}
		// initialized is set only by dataReady, so after the first load a resume hands the loaded
		// items to the adapter again, and a resume before the load does nothing.
		if (initialized) {
			handler.post(dataReady);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mediaPlayer) {
			mediaPlayer.cleanup();			
		}
		// listAdapter is created in onCreate, so it exists here once onCreate has run.
		listAdapter.destroy();
	}
	
	@Override
	public void onDataError(Exception e) {
		// On failure only the progress view is hidden; items keeps whatever it held before.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The cast assumes that the "Items" request passed to DataAccess produces an ItemsModel.
		ItemsModel dataModel = (ItemsModel) data;
		items = dataModel.getData();
		// The items are stored here, but the adapter and views are changed in the posted runnable.
		handler.post(dataReady);
	}

	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			// The ad request and the initialized flag follow the first successful load.
			requestAd();
			initialized = true;
		}
	};
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add the coverflow toggle
		MoroMenuItem moroMenuItem = new MoroMenuItem(
				getString(R.string.flow), MenuHelper.getResId("ab_cover_icon"), new OnToggleClickListener());
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	//------------------Handle when a menu button is pressed----
	private class OnToggleClickListener extends MoroActionListener {

		public OnToggleClickListener() {
			super(ItemsList.this);
		}

		public void execute() {
			// If this list was opened from the coverflow screen, going back returns to that screen
			// instead of starting another one.
			if (Utils.hasExtraValue(extras, "initiator", "coverflow")) {
				onBackPressed();
			} else {
				Intent intent = null;
				// Picks the target activity from controller. Any unrecognized controller leaves
				// intent null, and the toggle then does nothing.
				if ("ItemsViewController".equals(controller)) {
					intent = new Intent(context, Items.class);
				} else if ("SpeakersViewController".equals(controller)) {
					intent = new Intent(context, Speakers.class);
				} else if ("DirectoryViewController".equals(controller)) {
					intent = new Intent(context, Directory.class);
				}
				if (null != intent) {
					intent.putExtra(IntentExtras.get("categoryId"), categoryId);
					intent.putExtra(IntentExtras.get("controller"), controller);
					intent.putExtra(IntentExtras.get("itemType"), itemType);
					intent.putExtra(IntentExtras.get("title"), title);
					// Tags the started activity with "ItemsList" as its initiator.
					intent.putExtra(IntentExtras.get("initiator"), "ItemsList");
					startActivity(intent);				
				}
			}
		}

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The context-menu position indexes items because dataReady gave the adapter this same
		// list.
		AdapterView.AdapterContextMenuInfo acmInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DataRow row = items.get(acmInfo.position);
		String itemId = row.getValue(R.string.K_GUID);
		String itemTitle = row.getValue(R.string.K_TITLE);
		contextItemAction(item, itemId, itemTitle);
	    // Returns false after contextItemAction has handled the item.
	    return false;
	}
		
	//-------------Handles when a menu list item is clicked on--
	private class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens ItemsDetail for the tapped row, passing its GUID together with this screen's
			// itemType and title.
			Intent intent = new Intent(context, ItemsDetail.class);
			intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue(R.string.K_GUID));
			intent.putExtra(IntentExtras.get("itemType"), itemType);
			intent.putExtra(IntentExtras.get("title"), title);
			startActivity(intent);
		}
	}
	
	@Override
	protected String getShareType() {
		return "item";
	}
	
}
