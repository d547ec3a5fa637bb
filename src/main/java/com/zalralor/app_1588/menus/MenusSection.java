/*
 * Lists the items of one menu section, identified by the "guid" extra that MenusListAdapter sends.
 * onCreate builds the list and turns on a context menu, then getSectionItems requests the items.
 * onDataReady stores the model and posts itemsReady, which copies the rows into items and the
 * adapter. A long-press context action reads items at the pressed position to get the item's GUID
 * and NAME.
 */
package com.zalralor.app_1588.menus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the menu items in a section<br>
 * Launched when a section is selected in {@link Menus}
 */
public class MenusSection extends AbstractListActivityII {

	public static final String TAG = MenusSection.class.getName();

	/**
	 * Kept here because the context menu indexes it. It starts empty rather than null before the
	 * data arrives.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private String sectionId;
	private MenusSectionModel itemDataModel;
	private MenusSectionListAdapter listAdapter;
	private RelativeLayout progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		configActionBar();

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();

		// The section guid comes from the launching intent's extras.
		sectionId = extras.getString(IntentExtras.get("guid"));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		listAdapter = new MenusSectionListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());

		ListView lv = ViewBuilder.listView(getListView(), listAdapter, null,
				hasBackgroundImage(), true);

		// Registration and the contextMenuEnabled flag together enable long-press actions on rows.
		registerForContextMenu(lv);
		contextMenuEnabled = true;
		detailController = "MenusDetailViewController";

		commentType   = "menus";

		getSectionItems();

	}

	private void getSectionItems() {
		progress.setVisibility(View.VISIBLE);

		serviceUrl = confMan.getMenusUrl(Menus.ACTION_SECTION, sectionId);
		DataAccess.newInstance().getData(serviceUrl, "MenusSection", this);

	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MENUS_BG); 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// No header view is added to this list, so the list position indexes items directly.
		DataRow row = items.get(info.position);
		String itemId = row.getValue(MenusItemModel.GUID);
		String itemTitle = row.getValue(MenusItemModel.NAME);

		contextItemAction(item, itemId, itemTitle);

		// Returning false lets normal context-menu processing continue after contextItemAction.
		return false;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released after the superclass teardown.
		listAdapter.destroy();
	}

	private Runnable itemsReady = new Runnable() {
		public void run() {
			// items is replaced with the model's rows, so the context menu and the adapter share
			// the same list.
			items = itemDataModel.getData();
			listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
            progress.setVisibility(View.GONE);
		}
	};


    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
        itemDataModel = (MenusSectionModel) data;
        handler.post(itemsReady);
    }

	@Override
	protected String getShareType() {
		return "menu";
	}
}
