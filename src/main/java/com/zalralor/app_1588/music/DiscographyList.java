/*
 * Shows the album list for one category. onCreate wires up the list, adapter and media player,
 * then calls getAlbums, which asks DataAccess for the data with this activity as the callback.
 * onDataReady keeps the parsed rows in items and posts albumsReady, which fills the adapter, hides
 * the spinner, requests an ad and sets initialized. onDataError posts a runnable that only hides
 * the spinner. Item clicks, context menu choices and the toggle button all read from items by list
 * position, so they depend on items matching the rows the adapter was given.
 */
package com.zalralor.app_1588.music;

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

public class DiscographyList extends AbstractListActivityII {
	public static final String TAG = DiscographyList.class.getName();
	
	private DiscographyListAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;

	/**
	 * Rows from the latest loaded model, handed to the adapter as they are. List positions index
	 * straight into this list.
	 */
	private List<DataRow> items;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_media_player);
		configActionBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer  = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		listAdapter = new DiscographyListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		ListView lv = getListView();
		lv = ViewBuilder.listView(lv, listAdapter, new OnDiscClickListener(), hasBackgroundImage());
		registerForContextMenu(lv);
		
		// These inherited fields are set before getAlbums starts loading, so they are in place
		// before any data or menu use arrives.
		contextMenuEnabled = true;
		detailController = "DiscDetailViewController";
		commentType = "discography";		
		
		initAdNetwork();
		getAlbums();
	}
	
	
	@Override
	protected String getShareType() {
		return "discography";
	}
	
	
	private void getAlbums() {
		// The spinner stays visible until albumsReady or error runs. The URL is derived from the
		// inherited categoryId and kept in serviceUrl. DataAccess receives the "Discography" tag
		// and this activity, and answers through onDataReady or onDataError.
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getDiscographyUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Discography", this);
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MUSIC_BG);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mediaPlayer != null) mediaPlayer.reattach();
		// Only after the first load does resuming re-run albumsReady, pushing items into the
		// adapter again. Before that, getAlbums is still pending. Each re-run also calls
		// requestAd.
		if(initialized) handler.post(albumsReady);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The null check matches onResume. listAdapter needs none because onCreate always creates
		// it.
		if(mediaPlayer != null) mediaPlayer.cleanup();
		
		listAdapter.destroy();
	}
	
	
	/**
	 * Posted through handler rather than run inside the data callback itself. It sets initialized
	 * only after the adapter has rows, which is what onResume checks.
	 */
	private Runnable albumsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			requestAd();
			initialized = true;
		}
	};
	
	
	private Runnable error = new Runnable() {
		public void run() {			
			progress.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//add layout toggle button
		MoroMenuItem moroMenu = new MoroMenuItem(getString(R.string.flow), 	MenuHelper.getResId("ab_cover_icon"), new OnToggleClickListener());
		menuHelper.addMenuOption(menu, moroMenu);
		
		return super.onCreateOptionsMenu(menu);
	}

	
	
	
	private class OnToggleClickListener extends MoroActionListener {

		public OnToggleClickListener() {
			super(DiscographyList.this);
		}
		
		@Override
		public void execute() {
			//Check if we came from coverflow and go back
			if(Utils.hasExtraValue(extras, "initiator", "coverflow")) {
				onBackPressed();
			} else {
				//Open the cover flow view
				Intent intent = new Intent(context, Discography.class);
				intent.putExtra(IntentExtras.get("categoryId"), categoryId);
				intent.putExtra(IntentExtras.get("title"), title);
				intent.putExtra(IntentExtras.get("initiator"), "DiscographyList");
				startActivity(intent);
			}
		}
		
	}

	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReady(Object data) {
		// The cast relies on DataAccess building a DiscographyModel for the "Discography" tag.
		// items is replaced before albumsReady is posted, so the runnable sees the new rows.
		DiscographyModel dataModel = (DiscographyModel) data;
		items = dataModel.getData();
		handler.post(albumsReady);
	}
	
	
	
	private class OnDiscClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(context, DiscographyDetail.class);
			// position indexes items directly, so the GUID comes from the row shown at that
			// position.
			intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue(R.string.K_GUID));
			intent.putExtra(IntentExtras.get("title"), title);
			startActivity(intent);
		}

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				
		DataRow row = items.get(menuInfo.position);		
		String itemId = row.getValue(R.string.K_GUID);
		String itemTitle = row.getValue(R.string.K_TITLE);
		
		contextItemAction(item, itemId, itemTitle);
		
		// contextItemAction handles the choice, yet false is still returned to the framework.
		return false;
	}
}
