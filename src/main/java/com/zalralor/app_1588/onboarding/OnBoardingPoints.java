/*
 * Shows the points and badges step of onboarding as a two-row list. The adapter maps each list
 * position to a row id held in rowItems. getView builds that row with the inherited
 * createMediaBox, passing it an icon and a description string. The count comes from rowItems, so
 * adding an id there plus a matching case in the switch adds a row.
 */
package com.zalralor.app_1588.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.app_1588.R;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingPoints extends OnBoardingAbstractListFragment {
	static final String TAG = OnBoardingPoints.class.getName();
	
	private OnBoardingPointsListAdapter listAdapter;
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built on attach so that it can take the activity and the background flag before
		// onActivityCreated sets it on the list.
		listAdapter = new OnBoardingPointsListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(listAdapter);
	}
	
	private class OnBoardingPointsListAdapter extends OnBoardingAbstractListAdapter {
		private static final int POINTS_ROW = 0;
		private static final int BADGES_ROW = 1;
		
		private static final int MAX_ROW_COUNT = 2;
		
		/**
		 * The order of ids here sets the display order: position 0 is points and position 1 is
		 * badges.
		 */
		private List<Integer> rowItems = new ArrayList<Integer>(MAX_ROW_COUNT);
		
		public OnBoardingPointsListAdapter(Activity activity) {
			super(activity);
			
			//Register rows information
			rowItems.add(POINTS_ROW);
			rowItems.add(BADGES_ROW);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position is used as an index into rowItems, so it must be below getCount.
			int rowId = rowItems.get(position);
			View v = null;
			
			switch (rowId) {
			
				case POINTS_ROW:{
					v = createMediaBox(position, parent, R.drawable.points_icon_light, R.string.earn_points_desc, false);
				}
				break;
				
				case BADGES_ROW: {
					v = createMediaBox(position, parent, R.drawable.badges_icon_light, R.string.earn_badges_desc, false);
				}
				break;
			}
			return v;
		}
		
		@Override
		public int getCount() {
			return rowItems.size();
		}
	}

	@Override
	String getTitleInstructions() {
		return getString(R.string.onboard_points_title) ;	
	}
	
	@Override
	String getBodyInstructions() {
		return getString(R.string.onboard_points_body);
	}

	@Override
	int getHeaderXmlResId() {
		return R.drawable.onboarding_icon;
	}
	
	@Override
	protected String getShareType() {
		return "";
	}
}
