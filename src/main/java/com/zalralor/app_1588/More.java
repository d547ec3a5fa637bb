/*
 * Shows every configured tab section as a grid of buttons, built from the config manager's tab
 * data, with the shared window background and a "more" action bar title. The media player is
 * looked up at the end of onCreate, and resume and destroy check it for null before reattaching or
 * cleaning it up.
 */
package com.zalralor.app_1588;

import android.os.Bundle;
import android.widget.GridView;

import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;

public class More extends AbstractActivityII {
	
	public static final String TAG = More.class.getName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		configActionBar(getString(R.string.more));
		ViewBuilder.windowBackground(findViewById(R.id.container));
		super.initBackground();
		
		grid = (GridView) findViewById(R.id.grid);

		MoreListAdapter listAdapter 	= new MoreListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		// One grid cell per tab row from the configuration.
		listAdapter.setItems(confMan.getTabData());
		grid.setAdapter(listAdapter);
		// A transparent selector means the grid draws no highlight of its own; each button
		// supplies its own state drawable in MoreListAdapter.
		grid.setSelector(ThemeManager.FACTORY.newTransparentDrawable());
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
	
	private GridView grid;
	private MediaPlayerLayout mediaPlayer;
	

	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) mediaPlayer.cleanup();
	}
}
