/*
 * Fan wall screen showing plain avatar rows: createList attaches a FanWallListAdapterSimple and
 * the footer to the ListView through ViewBuilder.listView.
 */
package com.zalralor.app_1588.fanwall;

import android.widget.ListView;

import com.zalralor.helpers.ViewBuilder;

public class FanWallListSimple extends FanWallListAbstract {

	public static final String TAG = FanWallListSimple.class.getName();

	@Override
	protected void createList() 	
	{
		listAdapter = new FanWallListAdapterSimple(this);
		ListView lv = getListView();
		lv.addFooterView(footerView, null, true);
		ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), false);
	}
}
