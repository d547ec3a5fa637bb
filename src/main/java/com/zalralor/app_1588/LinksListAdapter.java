/*
 * Builds each link row from the action_row layout, creating a view holder only when no recycled
 * view is supplied, then lets ViewBuilder.actionRow fill the row with the item's title and
 * position.
 */
package com.zalralor.app_1588;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ActionRowViewHolder;

class LinksListAdapter extends AbstractListAdapter {
	
	static final String TAG = LinksListAdapter.class.getName();
	
	LinksListAdapter(Activity activity) {
		super(activity);
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A new row stores its holder as the view tag, along with whether the list has a
		// background; recycled rows already carry one from this branch.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.action_row, parent, false);
			ActionRowViewHolder actionRowViewHolder = new ActionRowViewHolder();
			actionRowViewHolder.actionText = (TextView)rowView.findViewById(R.id.action_text);
			actionRowViewHolder.actionIcon = (ImageView)rowView.findViewById(R.id.action_icon);
			actionRowViewHolder.parentHasBackground = listHasBackground;
			rowView.setTag(actionRowViewHolder);

		} else {
			ActionRowViewHolder holder = (ActionRowViewHolder)rowView.getTag();
		} 

		DataRow row = items.get(position);
		return ViewBuilder.actionRow(rowView, row.getValue(R.string.K_TITLE), -1, position);
	}
}
