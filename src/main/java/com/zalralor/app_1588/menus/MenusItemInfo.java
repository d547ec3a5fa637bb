/*
 * Fragment for the Info tab of MenusItemDetail. onAttach takes the loaded item from the host
 * activity and prepares a title header and an adapter filled from it. onActivityCreated then adds
 * that header to the list and binds the adapter.
 */
package com.zalralor.app_1588.menus;

import android.app.Activity;
import android.os.Bundle;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDetailActivity;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

/**
 * Displays the dataRow of a menu item
 */
public class MenusItemInfo extends AbstractListFragment {

	public static final String TAG = MenusItemInfo.class.getName();
	private MenusItemInfoListAdapter listAdapter;
	private HeaderTextView titleHeader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Activity hostActivity = getActivity();
		// The host must be a MenusItemDetail whose item is already loaded, or the cast or getValue
		// call fails.
		DataRow item = ((MenusItemDetail) hostActivity).getDataItem();
		titleHeader = new HeaderTextView(hostActivity, item.getValue(R.string.K_NAME));
		listAdapter = new MenusItemInfoListAdapter(hostActivity);
		listAdapter.setListHasBackground(hasBackgroundImage());
		listAdapter.setItem(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = getListView();
		// Passing false makes the title header non-selectable.
		lv.addHeaderView(titleHeader, null, false);
		ViewBuilder.listView(lv, listAdapter, null, ((AbstractDetailActivity) getActivity()).hasBackgroundImage(), true);
		// Zero divider height runs the description and price rows together without separators.
		lv.setDividerHeight(0);
	}
}
