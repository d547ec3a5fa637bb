/*
 * Fan wall screen showing comments as alternating bubbles: createList wires a
 * FanWallListAdapterBubbles, the footer and this screen's scroll listener into the ListView, with
 * transparent dividers.
 */
package com.zalralor.app_1588.fanwall;

import android.view.View;
import android.widget.ListView;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

public class FanWallListBubbles extends FanWallListAbstract {

	public static final String TAG = FanWallListBubbles.class.getName();

	@Override
	protected void createList() 	
	{
		listAdapter = new FanWallListAdapterBubbles(this);
		ListView lv = getListView();
		lv.addFooterView(footerView, null, true);
		ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), false);
		lv.setOnScrollListener(this);
		lv.setDivider(ThemeManager.FACTORY.newTransparentDrawable());
		// Footer is attached but starts hidden.
		footerView.setVisibility(View.GONE);
	}
}
