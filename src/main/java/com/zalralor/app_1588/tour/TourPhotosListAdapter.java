/*
 * Adapter that renders each DataRow as an action row showing its K_CAPTION text and the photos
 * icon, built through ViewBuilder.actionRow.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

public class TourPhotosListAdapter extends AbstractListAdapter {
	public static final String TAG = TourPhotosListAdapter.class.getName();
	
	public TourPhotosListAdapter( Activity activity) {
		super( activity );
	}

	/* (non-Javadoc)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, and its holder is stored as the tag before
		// ViewBuilder fills it; listHasBackground is copied into the holder for that row.
		View rowView = mInflater.inflate( R.layout.action_row, parent, false);
		ActionRowViewHolder holder = new ActionRowViewHolder();
		rowView.setTag( holder );
		holder.actionIcon = (ImageView) rowView.findViewById( R.id.action_icon );
		holder.actionText = (TextView) rowView.findViewById( R.id.action_text );
		holder.parentHasBackground = listHasBackground;
		return ViewBuilder.actionRow( rowView, items.get(position).getValue(R.string.K_CAPTION),R.drawable.photos_icon_light,1 );
	}

}
