/*
 * Fills a dialog's list with one text row per option, with the option's icon on the left when it
 * has one. A recycled TextView is reused; any other recycled view is replaced by a new one.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The choices of a dialog (a social service, a photo source...): a caption, with an icon if given. */
public class DialogOptionsListAdapter extends BaseAdapter {

	private final Activity activity;
	private List<OptionItem> items = new ArrayList<OptionItem>();

	public class OptionItem {
		public String caption;
		public Integer iconRes;

		public OptionItem(String caption, Integer iconRes) {
			this.caption = caption;
			this.iconRes = iconRes;
		}
	}

	public DialogOptionsListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<OptionItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		OptionItem item = items.get(position);
		// The same value pads all four sides of the row and spaces the icon from the text.
		int padding = Utils.pix(12);
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTextSize(18);
		row.setCompoundDrawablePadding(padding);
		row.setText(item.caption);
		// A null, zero or negative resource gives 0, which clears the left drawable, so a recycled
		// row does not keep an earlier option's icon.
		int icon = item.iconRes != null && item.iconRes > 0 ? item.iconRes : 0;
		row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		return row;
	}
}
