/*
 * Expandable list adapter that renders each tour date as a row, with its showtime as a 12sp title
 * and its city as a 14sp subtitle. Recycled rows reuse the view holder stored as the view's tag,
 * so only new rows are inflated.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.DoubleTextViewHolder;

public class SessionsListAdapter extends AbstractExpandableListAdapter {
	
	public static final String TAG = SessionsListAdapter.class.getName();
	
	public SessionsListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View childView, ViewGroup parent) {
		DoubleTextViewHolder holder;
		
		if (childView == null) {
			holder = new DoubleTextViewHolder();
			childView = makeView(parent, holder);
		} else {
			holder = (DoubleTextViewHolder)childView.getTag();
		}
		
		// Children are looked up through the group key, so positions must match the items map the
		// fragment last handed over.
		DataRow dr = items.get(getGroup(groupPosition)).get(childPosition);
		
		String showtime = TourModel.getShowtime(dr);
		ViewBuilder.titleText(holder.text, showtime);
		holder.text.setTextSize(12);
		
		ViewBuilder.subTitleText(holder.subtext, dr.getValue(R.string.K_CITY));
		holder.subtext.setTextSize(14);
		
		childView = ViewBuilder.listViewRow(childView, childPosition);
		
		return childView;
	}

	/**
	 * Setting the holder as the tag is what lets getChildView reuse this view without further
	 * lookups.
	 */
	private View makeView(ViewGroup parent, DoubleTextViewHolder holder) {
		View childView = mInflater.inflate(R.layout.sessions_item_row, parent, false);
		
		holder.text = (TextView) childView.findViewById(R.id.time);
		holder.subtext = (TextView) childView.findViewById(R.id.body);
		
		childView.setTag(holder);
		
		return childView;
	}

}
