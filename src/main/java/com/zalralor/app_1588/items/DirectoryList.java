/*
 * Expandable list of a category's items, grouped by ItemsModel.buildGroupedData on the grouping
 * key, with every group expanded once data arrives. onCreate reads the controller, item type and
 * category from the intent extras and sets up the list, ads and background. It then picks a detail
 * controller name for the item type and requests items through DataAccess. The data callback
 * merges the grouped rows into the inherited items map and posts dataReady to the handler; on
 * error it posts a runnable that only hides the spinner. Tapping a child opens ItemsDetail, and
 * the options menu toggles to the coverflow screen chosen by the controller value.
 */
package com.zalralor.app_1588.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractExpandableListActivity;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;

public class DirectoryList extends AbstractExpandableListActivity
		implements ExpandableListView.OnChildClickListener {
	public static final String TAG = DirectoryList.class.getName();
	
	private DirectoryListAdapter listAdapter;
	private RelativeLayout progress;
	/**
	 * Names the coverflow screen the toggle starts; the default is replaced only by a non-empty
	 * controller extra.
	 */
	private String controller = "ItemsViewController";
	/**
	 * Defaults to 1 when no itemType extra is given; it drives the items URL and the detail
	 * controller name.
	 */
	private int itemType = 1;
	
	/**
	 * Hands the grouped map to the adapter, expands every group, requests an ad and then hides the
	 * spinner.
	 */
	private Runnable dataReady = new Runnable() {
			@Override
		public void run() {
			listAdapter.setItems(items);
			ExpandableListView lv = getExpandableListView();
			
			// Here items.size() counts groups, since items maps each group name to its list of
			// rows.
			for (int i=0; i<items.size(); i++) {
				lv.expandGroup(i);
			}	
			
			requestAd();
						
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
			@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.expandable_list_empty_view);
		
		// Must come before setDetailController and getItems, which read the itemType and
		// categoryId it sets.
		processExtras();
		
		configActionBar();
		initAdNetwork();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		// set on item click listener
		listAdapter = new DirectoryListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.expandableListView(getExpandableListView(), listAdapter,
				this, hasBackgroundImage(), true);
		registerForContextMenu(lv);
		
		contextMenuEnabled = true;
		commentType = "item";
		setDetailController();
		
		getItems();
	}

	/**
	 * Maps the item type to a detail controller name: 5 gives speakers, 6 gives directory, and 1
	 * or any other value gives items.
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

		default:
			detailController = "ItemDetailViewController";
			break;
		}
	}

	private void getItems() {
		progress.setVisibility(View.VISIBLE);
		
		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
		
		DataAccess.newInstance().getData(serviceUrl, "Items", this);
	}
	
	private void processExtras() {
		// Every extra is optional. A missing or empty controller keeps the default, and a missing
		// itemType or categoryId keeps the current value.
		if(extras != null) {
			if(!Utils.isEmpty(extras.getString(IntentExtras.get("controller")))) {
				controller = extras.getString(IntentExtras.get("controller"));
			}
			if(extras.containsKey(IntentExtras.get("itemType"))) {
				itemType = extras.getInt(IntentExtras.get("itemType"));
			}
			if(extras.containsKey(IntentExtras.get("categoryId"))) {
				categoryId = extras.getString(IntentExtras.get("categoryId"));
			}
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
	
	@Override
	protected void onDestroy() {
		listAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object object) {
		// Because putAll merges into the existing map, a group name that is already present has
		// its rows replaced, not appended.
		ItemsModel m = (ItemsModel)object;
		items.putAll(m.buildGroupedData(R.string.K_GROUPING));
		handler.post(dataReady);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.flow),
				MenuHelper.getResId("ab_cover_icon"), new OnToggleClickListener());
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Finds the row by group key and child index, then opens ItemsDetail with its GUID, the item
	 * type and the screen title; returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		final DataRow row = items.get(listAdapter.getGroup(groupPosition)).get(childPosition);
			
		Intent intent = new Intent(context, ItemsDetail.class);
		intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
		
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The cast relies on the menu coming from the expandable list registered for context menus
		// in onCreate.
		ExpandableListView.ExpandableListContextMenuInfo info = 
				(ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
		
		int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
		if (childPosition < 0) return false; // a group's header row: no item
		
		DataRow row = items.get(listAdapter.getGroup(groupPosition)).get(childPosition);
		String itemId = row.getValue(R.string.K_GUID);
		String itemTitle = row.getValue(R.string.K_TITLE);
		
		contextItemAction(item, itemId, itemTitle);
		
		// Returns false even after handling, so normal menu processing still continues.
		return false;
	}
	
	@Override
	protected String getShareType() {
		return "item";
	}
	
	/**
	 * Mirror of Directory's toggle. It goes back if this list was opened from the coverflow.
	 * Otherwise it starts the coverflow activity named by controller, tagged with initiator
	 * "DirectoryList". An unrecognised controller value starts nothing.
	 */
	private class OnToggleClickListener extends MoroActionListener {

		public OnToggleClickListener() {
			super(DirectoryList.this);
		}

		@Override
		public void execute() {
			if(Utils.hasExtraValue(extras, "initiator", "coverflow")) {
				onBackPressed();
			} else {
				Intent intent = null;
				
				if("ItemsViewController".equals(controller)) {
					intent = new Intent(context, Items.class);
				} else if("SpeakersViewController".equals(controller)) {
					intent = new Intent(context, Speakers.class);
				} else if("DirectoryViewController".equals(controller)) {
					intent = new Intent(context, Directory.class);
				}
				
				if(intent != null) {
					intent.putExtra(IntentExtras.get("categoryId"), categoryId);
					intent.putExtra(IntentExtras.get("controller"), controller);
					intent.putExtra(IntentExtras.get("itemType"), itemType);
					intent.putExtra(IntentExtras.get("title"), title);
					intent.putExtra(IntentExtras.get("initiator"), "DirectoryList");
					startActivity(intent);
				}
			}
		}
	}
}
