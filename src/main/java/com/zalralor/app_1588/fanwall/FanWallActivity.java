package com.zalralor.app_1588.fanwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigConsts;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.Vals;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractTabActivityII;
import com.zalralor.views.SubTabView;

/**
 * This is the wall tab's content, holding recent and near-me lists. Those lists cast their parent
 * to this class to reach the shared BitmapManager.
 */
public class FanWallActivity extends AbstractTabActivityII {
	
	public static final String TAG = FanWallActivity.class.getName();
	
	private final BitmapManager bitmapMgr = new BitmapManager("Fan Wall Lists");

	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_layout_simple);

		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		
		// The parent tab screen carries the action bar, so this nested one is hidden when the
		// layout has it.
		View actionBarContainer = findViewById(R.id.abs__action_bar_container);
		if( actionBarContainer != null ) {
			actionBarContainer.setVisibility(View.GONE);
		}
		
		super.initTabHost();
		mTabHost.getTabWidget().setDividerDrawable(null);
		createTabs();


	}
	
	
	private void createTabs() {
		mTabHost.clearAllTabs();

		// the configuration's fan wall style: speech bubbles (the default, also when none is named) or simple rows
		String style = confMan.getValue(ConfigConsts.FANWALL_STYLE);
		Class<?> list = style.length() == 0 || style.equals(Vals.FANWALL_BUBBLE_STYLE) || style.equals(Vals.FANWALL_BUBBLE2_STYLE)
				? FanWallListBubbles.class : FanWallListSimple.class;

		// sorting type 1: most recent first
		Intent recentIntent = new Intent(context, list);
		recentIntent.putExtra(IntentExtras.get("sortingType"), 1);
		recentIntent.putExtra(IntentExtras.get("categoryId"), categoryId);
		SubTabView stv = new SubTabView(this);
		String tabText = getString(R.string.recent);
		stv.init(tabText);
		mTabHost.addTab(mTabHost.newTabSpec(tabText)
				.setIndicator(stv)
				.setContent(recentIntent));

		// sorting type -1: by location
		Intent nearMeIntent = new Intent(context, list);
		nearMeIntent.putExtra(IntentExtras.get("sortingType"), -1);
		nearMeIntent.putExtra(IntentExtras.get("categoryId"), categoryId);
		SubTabView stv2 = new SubTabView(this);
		tabText = getString(R.string.near_me);
		stv2.init(tabText);
		mTabHost.addTab(mTabHost.newTabSpec(tabText)
				.setIndicator(stv2)
				.setContent(nearMeIntent));
		
		mTabHost.setCurrentTab(0);
	}
	
	
	public BitmapManager getBitmapManager() {
		return bitmapMgr;
	}
	
	
	@Override
	protected void onDestroy() {
		// The lists cancel bitmap tasks in onPause. The manager is destroyed here before the tabs
		// are cleared.
		bitmapMgr.destroy();
		mTabHost.clearAllTabs();
		super.onDestroy();
	}

}
