/*
 * Shows a list of links for the current category, fetched from the configured links URL through
 * DataAccess. Results reach this activity through onDataReady or onDataError. They are copied into
 * items and handed to the adapter on the handler by linksReady, except that a single result is
 * opened directly and the activity finishes. Tapping a row opens its link with LaunchActionHelper.
 * The embedded media player is reattached on resume and cleaned up on destroy.
 */
package com.zalralor.app_1588;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.LinksModel;

import java.util.ArrayList;
import java.util.List;

public class Links extends AbstractListActivityII { 
		
	public static final String TAG = Links.class.getName();
	
	/**
	 * List backing the adapter, refilled on each data callback and indexed by list position in
	 * viewLink.
	 */
	private List<DataRow>items = new ArrayList<DataRow>();
	
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;
	
	private LinksListAdapter listAdapter;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_media_player);
        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container)); 
        super.initBackground();
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
	
		listAdapter = new LinksListAdapter(this);
		ViewBuilder.listView(this.getListView(), listAdapter, this, hasBackgroundImage(), true);
		//Update list with config bits.
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		initAdNetwork();
		
		// The progress view has to be found before this call, because getLinks shows it at once.
		getLinks();
	}
    
	
	private void getLinks() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getLinksUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Links", this);
	}
	
	public void onDataError(Exception e) {
		// Only hides the spinner, so the list keeps whatever it showed before.
		handler.post(error);
	}
	
	public void onDataReady(Object data) {		
		LinksModel dataModel = (LinksModel)data;		
		
		// Clearing first makes a repeat fetch replace the rows instead of appending to them.
		items.clear();
		items.addAll(dataModel.getData());
		
        
		//If there's just 1 item, then launch it and finish the Activity.
		if (items.size() == 1) {
			// With exactly one link there is nothing to choose, so it opens at once; zero links
			// still take the else branch and show an empty list.
			viewLink(0);
			finish();
			
		} else {
			handler.post(linksReady);
		}
		
	}
	
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        viewLink(position);
    }
	
	private void viewLink(int position) {
		DataRow row = items.get(position);
		String linkUrl = row.getValue(R.string.K_LINK);
		String linkTitle = row.getValue(R.string.K_TITLE);
		
		new LaunchActionHelper(this, linkUrl, "Links", linkTitle).run();
	}
	
	private Runnable linksReady = new Runnable() {
		public void run() {
			// Runs through the handler after items is filled, then hides the spinner and asks for
			// an ad.
			listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            requestAd();
		}
	};
	
	 
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
	}
	
}
