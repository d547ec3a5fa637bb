/*
 * Hosts two tabs, recent and near me, each running FanWallPhotoGrid with its own sort value and
 * the current category id, and hides the action bar container when the layout has one.
 */
package com.zalralor.app_1588.fanwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractTabActivityII;
import com.zalralor.views.SubTabView;

public class FanWallPhotos extends AbstractTabActivityII {

	public static final String TAG = FanWallPhotos.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		
		View actionBar =findViewById(R.id.abs__action_bar_container);
		if (actionBar != null) actionBar.setVisibility(View.GONE);
		
		super.initTabHost();
		mTabHost.getTabWidget().setDividerDrawable(null);
		createTabs();
	}
	
	private void createTabs() {
		// Both tabs launch the same grid activity; only the sortingType extra differs, -3 for
		// recent and -2 for near me, and the grid reads it in onCreate.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		Intent i = new Intent(context, FanWallPhotoGrid.class);
		i.putExtra(IntentExtras.get("sortingType"), -3);
		i.putExtra(IntentExtras.get("categoryId"), categoryId);
		SubTabView sView = new SubTabView(this);
		String title = getString(R.string.recent);
		sView.init(title);
		mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(sView)
				.setContent(i));
		
		Intent j = new Intent(context, FanWallPhotoGrid.class);
		j.putExtra(IntentExtras.get("sortingType"), -2);
		j.putExtra(IntentExtras.get("categoryId"), categoryId);
		sView = new SubTabView(this);
		title = getString(R.string.near_me);
		sView.init(title);
		mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(sView)
				.setContent(j));
		
		mTabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onDestroy() {
		mTabHost.clearAllTabs();
		super.onDestroy();
	}
}
