/*
 * Shows the recent-activity rows of one type in a list inside RecentActivity, which it casts its
 * host to. The type comes from the fragment's extras on attach. The rows are loaded from the
 * host's model once the activity is created and again whenever the host calls getRecentActivity
 * after a refresh.
 */
package com.zalralor.app_1588.recentactivity;

import android.app.Activity;
import android.os.Bundle;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class RecentActivityList extends AbstractListFragment {
	public static final String TAG = RecentActivityList.class.getName();

	private RecentActivityListAdapter listAdapter;

    private String type;
    
    private List<DataRow> dataRows = new ArrayList<DataRow>();
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (extras != null) {
			type = extras.getString(IntentExtras.get("type"));
		}
		listAdapter = new RecentActivityListAdapter(getActivity());
		listAdapter.setBitmapManager(((RecentActivity) getActivity()).getBitmapManager());
		listAdapter.setListHasBackground(hasBackgroundImage());
		setListAdapter(listAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
		getRecentActivity();
	}
	
	
	/**
	 * This relies on the host model being non-null, which holds because tabs are created only
	 * after onDataReady has stored it.
	 */
	public void getRecentActivity() {
		dataRows = ((RecentActivity)getActivity()).
				getRecentActivityModel().getRecentActivity(type);
		listAdapter.setItems(dataRows);
	}
	
	/**
	 * Returns false when the host is not a RecentActivity.
	 */
	@Override
	public boolean hasBackgroundImage() {
	    Activity mainActivity = getActivity();
	    return mainActivity instanceof RecentActivity && 
	    		((RecentActivity)mainActivity).hasBackgroundImage();
	}
}
