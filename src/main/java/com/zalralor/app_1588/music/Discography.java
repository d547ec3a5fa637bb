/*
 * Shows a category's albums in a cover flow: onCreate wires the views and listeners, then
 * getAlbums requests the discography list, and onDataReady hands the rows to the adapter through
 * handler. The rows are kept in items, which the selection, click and context-menu handlers all
 * index by position once loaded. Tapping an album opens DiscographyDetail, a long press opens the
 * full-size image, and the list menu option switches to DiscographyList or returns to it.
 */
package com.zalralor.app_1588.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.ProgressView;

public class Discography extends AbstractSimpleCoverflowActivity {
    public static final String TAG = Discography.class.getName();
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.simple_coverflow);
		
		configActionBar();
		
		progress = (ProgressView) findViewById(R.id.progress_component_large);

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player); 
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		// getImageKey supplies the row key the adapter is given for cover images; the adapter is
		// released again in onDestroy.
		coverflowAdapter = new SimpleCoverFlowAdapter(this, getImageKey());
		ViewBuilder.coverFlow(coverFlow, coverflowAdapter, new OnItemClick(), new OnItemSelected());
		// Registering the cover flow means a long press calls onCreateContextMenu, which here
		// starts ImageDetail instead of adding menu entries.
		registerForContextMenu(coverFlow);
		
		coverflowTitle = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(coverflowTitle);
		
		getAlbums();
	}
	
	@Override
	protected String getImageKey() {
		return getString(R.string.K_CFIMAGE);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		coverflowAdapter.destroy();
	}
	
	private void getAlbums() {
		progress.setVisibility(View.VISIBLE);
		// categoryId and confMan come from the base activity; the response comes back through
		// onDataReady.
		serviceUrl = confMan.getDiscographyUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Discography", this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Intent intent = new Intent(context, ImageDetail.class);
		// The selected item id is cast to int and used as a position in items, so this expects
		// items to be loaded and the id to match the row index.
		DataRow row = items.get((int) coverFlow.getSelectedItemId());
		intent.putExtra(IntentExtras.get("thumbnail"), row.getValue(R.string.K_FULLSIZE));
		intent.putExtra(IntentExtras.get("id"), "");
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem moroMenuItem = 
				new MoroMenuItem(getString(R.string.list), MenuHelper.getResId("ab_list_icon"), new OnToggleClickListener());
		menuHelper.addMenuOption(menu, moroMenuItem);		
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public void onDataReady(Object data) {
		// The result is cast without a check, so only a DiscographyModel may arrive here; the
		// adapter update is posted to handler rather than done inside this callback.
		DiscographyModel dataModel = (DiscographyModel) data;
		items = dataModel.getData();
		handler.post(albumsReady);
	}
	
	private Runnable albumsReady = new Runnable() {
		@Override
		public void run() {
			coverflowAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			// initialized records that the albums have been shown at least once.
			initialized = true;
		}
	};
		
	private class OnItemSelected extends OnItemSelectedAdapter {
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    	coverflowTitle.setText(items.get(position).getValue(R.string.K_TITLE));
	    }
	}
    
    private class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		showPreview(position);
    	}
    }
	
	private void showPreview(int position) {
		DataRow row = items.get(position);
		Intent intent = new Intent(context, DiscographyDetail.class);
		// Only the row's GUID and the page title are passed; the detail screen requests the album
		// list and details itself.
		intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	private class OnToggleClickListener extends MoroActionListener {
		public OnToggleClickListener() {
			super(Discography.this);
		}
		
		@Override
		public void execute() {
			// When this cover flow was opened from DiscographyList, going back returns to that
			// list instead of stacking a new one; otherwise a new list is started for the same
			// category and tagged with initiator coverflow.
			if (Utils.hasExtraValue(extras, "initiator", "DiscographyList")) { //then go back to the list
				onBackPressed();
			} else {
				Intent intent = new Intent(context, DiscographyList.class);
				intent.putExtra(IntentExtras.get("categoryId"), categoryId);
				intent.putExtra(IntentExtras.get("title"), title);
				intent.putExtra(IntentExtras.get("initiator"), "coverflow");
				startActivity(intent);
			}
		}
	}
}
