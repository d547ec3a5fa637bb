/*
 * Shows each in-app purchase row as only its title, reusing the favorites row layout with the
 * avatar hidden. setItems replaces the adapter's rows with a copy of the given list and then
 * notifies the list view.
 */
package com.zalralor.app_1588;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

/**
 * Job: List adapter for InAppPurchaseList Activity
 * 
 */
public class InAppPurchaseListAdapter extends AbstractListAdapter {

	/* ************ */
	/* CONSTRUCTORS */

	public static final String TAG = InAppPurchaseListAdapter.class.getName();

	public InAppPurchaseListAdapter(Activity activity) {
		super(activity);
	}

	private static class ViewHolder {
		TextView body;
		ThreadedImageView avatar;
	}

	/* ************** */
	/* *** METHODS */

	@Override
	public void setItems(final List<DataRow> items) {
		// Rows are copied into the adapter's own list, so when the activity clears its items in
		// onDataReady, the displayed rows stay until the next setItems.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/* *************** */
	/* *** ADAPTER */

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		View view = convertView;

		if (view == null) {
			// Inflate the row from the xml
			holder = new ViewHolder();
			view = makeView(parent, holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Done on every bind, for fresh and recycled views alike; GONE also removes the space the
		// avatar would take.
		holder.avatar.setImageVisible(View.GONE);
		
		final String title = items.get(position).getValue(
				R.string.K_TITLE);
		ViewBuilder.titleText(holder.body, title);

		// The return value is ignored here, and the same view is returned.
		ViewBuilder.listViewRow(view, position, false);
		return view;
	}

	/* ******************* */
	/* *** PRIVATE METHODS */

	private View makeView(ViewGroup parent, ViewHolder holder) {
		View v = mInflater.inflate(R.layout.favorites_item_row, parent, false);
		holder.body = (TextView) v.findViewById(R.id.favorite_body);
		holder.avatar = (ThreadedImageView) v.findViewById(R.id.avatar);
		v.setTag(holder);
		
		// Rows keep a minimum height of 72 dp, converted to pixels by Utils.dips, even with the
		// avatar gone.
		holder.body.setMinimumHeight(Utils.dips(72));
		
		return v;
	}

}
