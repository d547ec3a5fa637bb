/*
 * Shows speaker items (itemType 5) in a coverflow. Above it is a gallery of group names, shown
 * only when there is more than one group. onDataReady keeps the ItemsModel and posts groupsReady
 * before itemsReady, so the gallery is set up before the coverflow receives items. Choosing an
 * item in the coverflow moves the gallery to that item's group. Tapping a group jumps the
 * coverflow to the first item of that group. Taps open ItemsDetail, a long press opens
 * ImageDetail, and the menu toggle switches to a DirectoryList view.
 */
package com.zalralor.app_1588.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.CategoryGalleryAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.ProgressView;

import java.util.List;

public class Speakers extends AbstractSimpleCoverflowActivity {

	public static final String TAG = Speakers.class.getName();
	
	private int itemType;
	private ItemsModel dataModel;
	private List<String> groups;
	private Gallery gallery;
	private CategoryGalleryAdapter galleryAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_coverflow);
		// The item type is fixed here and not taken from the extras.
		itemType = 5;
		configActionBar();
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
    	galleryAdapter = new CategoryGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		// Gallery callbacks are not delivered during a fling, and animation is switched off so
		// selection jumps at once.
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new OnGalleryItemClickListener());
		gallery.setAnimationCacheEnabled(false);
		gallery.setAnimationDuration(0);
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		coverflowAdapter = new SimpleCoverFlowAdapter(this, getImageKey());
		ViewBuilder.coverFlow(coverFlow, coverflowAdapter, new OnCoverFlowItemClick(), new OnCoverFlowItemSelected());
		// Registering for a context menu is what lets a long press reach onCreateContextMenu.
		registerForContextMenu(coverFlow);
		coverflowTitle = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(coverflowTitle);
		getItems();			
	}

	private void getItems() {
		progress.setVisibility(View.VISIBLE);
		//----------Get and Parse Service Call--------------------
		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Items", this);	
	}

	@Override
	protected String getImageKey() {
		return getString(R.string.K_IMG);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		coverflowAdapter.destroy();
	}
	
	/**
	 * position indexes items, the same list given to coverflowAdapter.
	 */
	private void showDetail(int position) {
		Intent intent = new Intent(context, ItemsDetail.class);
		DataRow item = items.get(position);
		intent.putExtra(IntentExtras.get("guid"), item.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		Intent intent = new Intent(context, ImageDetail.class);
		DataRow row = items.get((int)coverFlow.getSelectedItemId());
		// This image URL has already been resized to fit the coverflow by ItemsModel.
		intent.putExtra(IntentExtras.get("thumbnail"), row.getValue(getImageKey()));
		intent.putExtra(IntentExtras.get("id"), "");
		intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add the list toggle
		MoroMenuItem moroMenuItem = new MoroMenuItem(
				getString(R.string.list), MenuHelper.getResId("ab_list_icon"), new OnToggleClickListener());
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDataReady(Object data) {
		dataModel = (ItemsModel) data;
		items = dataModel.getData();
		// Groups are worked out before posting, and the runnables run in the order they are
		// posted.
		groups = dataModel.getGroups();
		handler.post(groupsReady);
		handler.post(itemsReady);
	}
	
	private Runnable itemsReady = new Runnable() {
		@Override
		public void run() {
			coverflowAdapter.setItems(items);
			initialized = true;
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable groupsReady = new Runnable() {
		@Override
		public void run() {
			// The gallery is shown only when there are at least two groups. A single group or none
			// hides it.
			if (groups.size() > 1) {
				gallery.setVisibility(View.VISIBLE);
				galleryAdapter.setItems(groups, 0);
			} else {
				gallery.setVisibility(View.GONE);
			}
		}
	};

	//-------------Handle when a menu button is clicked on-------
	private class OnToggleClickListener extends MoroActionListener {

		public OnToggleClickListener() {
			super(Speakers.this);
		}

		public void execute() {
			// If this screen was opened from DirectoryList, going back returns there. Otherwise
			// DirectoryList is started with initiator "coverflow", which is the value ItemsList
			// checks when it decides to go back.
			if (Utils.hasExtraValue(extras, "initiator", "DirectoryList")) {
				onBackPressed();
			} else {
				Intent intent = new Intent(context, DirectoryList.class);
				intent.putExtra(IntentExtras.get("section"), "Speakers");
				intent.putExtra(IntentExtras.get("categoryId"), categoryId);
				intent.putExtra(IntentExtras.get("controller"), "SpeakersViewController");
				intent.putExtra(IntentExtras.get("title"), title);
				intent.putExtra(IntentExtras.get("itemType"), itemType);
				intent.putExtra(IntentExtras.get("initiator"), "coverflow");
				startActivity(intent);
			}
		}
	}
	
	private class OnCoverFlowItemClick implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showDetail(position);
		}
	}
	
	private class OnCoverFlowItemSelected extends OnItemSelectedAdapter {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The title follows the coverflow selection. With groups [A, B], selecting an item of
			// group B moves the gallery to index 1.
			coverflowTitle.setText(items.get(position).getValue(R.string.K_TITLE));
			if (groups.size() > 1) {
				int galItemIndex = dataModel.getGroupPositionForItem(position);
				galleryAdapter.setSelection(galItemIndex);
				gallery.setSelection(galItemIndex);
			}
		}
	}
	
	private class OnGalleryItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int idx = position;
			// A positive row ID jumps to the first item of the tapped group. Otherwise the gallery
			// position is used as the item index.
			if (id > 0) {
				idx = dataModel.getFirstItemPositionForGroup(groups.get(position));
			}
			// The jump is made without animation. The gallery highlight is updated only when the
			// gallery is shown.
			coverFlow.setSelection(idx, false);
			if (groups.size() > 1) {
				galleryAdapter.setSelection(position);
			}
		}
	}
}
