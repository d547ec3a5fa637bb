/*
 * Renders a list of map-backed rows and runs a row's stored action when it is tapped. Each row map
 * is checked in order: a "view" key supplies a ready-made view, a "header" key makes a header, and
 * anything else is inflated as an action row built from its "label", "value" and "icon" entries.
 * Rows with an "action" Runnable are drawn as linkable. Taps run that Runnable, but only while the
 * network is up. When a list header is present, the tap position is first shifted back by one.
 */
package com.zalralor.app_1588.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapterObjects;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAccountListAdapter extends AbstractListAdapterObjects {
	
	public static final String TAG = UserAccountListAdapter.class.getName();
	
	
	/**
	 * Theme colours are read once, when the adapter is constructed. Non-linkable rows use them for
	 * their label and value text.
	 */
	private int altColor 	=  ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
	private int globalColor =  ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR);
	/**
	 * Set this to true when the list has a header view. onItemClick then subtracts one from each
	 * tapped position.
	 */
	private boolean hasHeader;
	
	public UserAccountListAdapter(Activity activity) {
		super(activity);
	}
	
	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v;
		ActionRowViewHolder holder = new ActionRowViewHolder();
		HashMap<String, Object> row = (HashMap<String, Object>) items.get(position);
		boolean isView  = row.containsKey("view");
		boolean canLink = row.containsKey("action");
		holder.parentHasBackground = this.listHasBackground;
		
		// A supplied view is returned as given, with only its background replaced by the position-
		// and link-aware state list.
		if (isView) {
			v = (View)row.get("view");
			if (holder.parentHasBackground) {
				v.setBackgroundDrawable(ThemeManager.FACTORY.newListColorStates(position, canLink));
			} else {
				v.setBackgroundDrawable(ThemeManager.FACTORY.newListColorStates(position, canLink));
			}
		} else {
			boolean isHeader = row.containsKey("header");
			
			if (isHeader) {
				v = new HeaderTextView(activity, (String)row.get("header"));
				ViewBuilder.expandHeader((HeaderTextView)v);
			} else {
				v = mInflater.inflate(R.layout.action_row, parent, false);
				v.setTag(holder);
				
				// contained views
				holder.contentWrapper = (RelativeLayout) v.findViewById(R.id.action_row_wrapper);
				
				holder.actionText     = (TextView)v.findViewById(R.id.action_text);
				holder.actionValue    = (TextView)v.findViewById(R.id.action_value);
				holder.actionIcon     = (ImageView)v.findViewById(R.id.action_icon);
				
				
				// A missing "tintIcon" key means the icon is tinted. A missing "icon" key passes 0
				// as the drawable id.
				boolean tintIcon = row.containsKey("tintIcon") ? (Boolean)row.get("tintIcon") : true;
				String label  = (String)row.get("label");
				String value  = (String)row.get("value");
				int drawableId = row.containsKey("icon") ? (Integer)row.get("icon") : 0;
				
				ViewBuilder.actionRow(v, label, value, drawableId, tintIcon, position, canLink, true);
				
				// Linkable rows keep the colours set by ViewBuilder.actionRow. Only plain rows are
				// recoloured here.
				if (!canLink) {
					holder.actionText.setTextColor(globalColor);
					holder.actionValue.setTextColor(altColor);
				}
				holder.actionText.setTextSize(12);
			}
		}
		
		return v;
	}
	
	
	/**
	 * Replaces every current row with the given rows and then refreshes the list.
	 */
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
		// While offline, a tap only shows a toast and no action runs.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
		} else {
			// the list header shifts positions by one
			int position = hasHeader ? clickedPosition - 1 : clickedPosition; 
			// With a header, a tap on the header gives 0 - 1 = -1, so the tap is ignored.
			if (position < 0) {
				return;
			}
			HashMap<String, Object> row = (HashMap<String, Object>) items.get(position);
			if (row.containsKey("action")) {
				Runnable action = (Runnable)row.get("action");
				action.run();
			}
		}
	}
	
}
