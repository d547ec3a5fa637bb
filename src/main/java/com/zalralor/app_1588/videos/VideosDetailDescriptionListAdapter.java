/*
 * An adapter for the description tab's list that has at most one row: a buy action row, shown only
 * when a buy URL has been set. Tapping the row opens that URL through LaunchActionHelper, but only
 * while the network is up.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

public class VideosDetailDescriptionListAdapter extends AbstractListAdapter {

	public static final String TAG = VideosDetailDescriptionListAdapter.class.getName();
	
	private int rowCnt;
	private String buyUrl;
	private View buyView;
	
	public VideosDetailDescriptionListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The single row is inflated once and then reused on every call; position only matters for
		// that first build.
		if (buyView == null) {
			buyView = getBuyButtonRowView(parent, position);
		}
		
		return buyView;
	}
	
	@Override
	public int getCount() {
		// The count is recomputed on every call: an empty buyUrl gives 0 rows, and any other value
		// gives 1.
		rowCnt = 0;
		if (!Utils.isEmpty(buyUrl))	rowCnt = 1;
		return rowCnt;
	}
	
	private View getBuyButtonRowView(ViewGroup parent, int position) {
		View rowView = mInflater.inflate(R.layout.action_row, parent, false);
		ActionRowViewHolder holder = new ActionRowViewHolder();
		// The holder tag is what onItemClick checks to recognise this row.
		rowView.setTag(holder);
		holder.actionIcon = (ImageView)rowView.findViewById(R.id.action_icon);
		holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
		ViewBuilder.actionRow(rowView, activity.getString(R.string.buy), R.drawable.buy_icon_light, position);
		return rowView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
	
		if (!Utils.isNetworkUp()) {
			
			// When offline, only the toast is shown and nothing is launched.
			MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
		}
		else if (rowView.getTag() instanceof ActionRowViewHolder) {
			
			new LaunchActionHelper(activity, buyUrl, "VideosDetail").run();
		}
	}

	/**
	 * This must be set before the list asks for its count; VideosDetailDescription.onAttach sets
	 * it.
	 */
	void setBuyUrl(String buyUrl) {
		this.buyUrl = buyUrl;
	}
}
