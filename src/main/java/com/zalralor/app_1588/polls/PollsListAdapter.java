/*
 * Fills an expandable list with child rows inflated from action_row. Each row shows the K_TITLE
 * value of the DataRow at the child position, inside the list that items maps to the group.
 */
package com.zalralor.app_1588.polls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ActionRowViewHolder;

class PollsListAdapter extends AbstractExpandableListAdapter
{
     static final String TAG = PollsListAdapter.class.getName();

    PollsListAdapter(final Activity activity) {
		super(activity);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent)
    {
    	// On first inflation, a view holder stores the row's text and icon views and the
    	// background flag in the view tag. Recycled views already carry that holder.
    	if (convertView == null) {
			convertView = mInflater.inflate(R.layout.action_row, parent, false);
			ActionRowViewHolder holder = new ActionRowViewHolder();
			holder.actionText = (TextView) convertView.findViewById(R.id.action_text);
			holder.actionText.setPadding(0, 3, 20, 3);
			holder.actionIcon = (ImageView) convertView.findViewById(R.id.action_icon);
			holder.parentHasBackground = this.listHasBackground;
			convertView.setTag(holder);
		} else {
			ActionRowViewHolder holder = (ActionRowViewHolder) convertView.getTag();
		}
    	// items is keyed by the group object that getGroup returns, and its list is indexed by
    	// childPosition.
    	DataRow currentChild = items.get(getGroup(groupPosition)).get(childPosition);
        return ViewBuilder.actionRow(convertView, currentChild.getValue(R.string.K_TITLE)
        		, -1, childPosition);
    }
}
