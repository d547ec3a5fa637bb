/*
 * Adapter for a fixed two-row list, with the description at position 0 and the price at position
 * 1. setItem reads the caption, price and currency from a DataRow, prefixes the currency to a
 * non-empty price and notifies the list. getView builds each row once and keeps it in descView or
 * priceView. When a row's text is empty, it returns a bare TextView so the count can stay at two.
 */
package com.zalralor.app_1588.menus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.viewHolders.SingleTextViewHolder;

/**
 * Adapter class for the menu item Info tab<br>
 * 
 */
class MenusItemInfoListAdapter extends AbstractListAdapter {

	
	/**
	 * Row positions; getCount always reports rowCnt, which is 2.
	 */
	static final int DESCRIPTION_ROW       = 0;
	static final int PRICE_ROW             = 1;

	static final String TAG = MenusItemInfoListAdapter.class.getName();
	private String price;
	private String description;
	private View descView;
	private View priceView;
	private int rowCnt = 2;

	
	MenusItemInfoListAdapter(Activity activity) {
		super(activity);
	}

	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
        // The convertView argument v is ignored; cached views are returned instead.
        View row = null;

        switch(position){
        case(DESCRIPTION_ROW):
        	// An empty description yields a blank TextView rather than an empty content row.
        	if (Utils.isEmpty(description))
        		return new TextView(activity);
        	// The view is built on first use and reused afterwards.
        	if ( descView == null )
        		descView = getDescriptionRowView(parent);
        	row = descView;
        	break;
        case(PRICE_ROW):
        	if (Utils.isEmpty(price))
        		return new TextView(activity);
        	if ( priceView == null )
        		priceView = getPriceRowView(parent);
        	row = priceView;
        	break;
        default:
        	return new TextView(activity);
        }
        
        return row;
    }

	
	@Override
	public int getCount() {
		return rowCnt;
	}

	
	private View getDescriptionRowView(ViewGroup parent) {
		
		View view = mInflater.inflate(R.layout.simple_text_row, parent, false);
		SingleTextViewHolder holder = new SingleTextViewHolder();
		
		view.setPadding(Utils.pix(8), Utils.pix(12), Utils.pix(8), 0);

		holder.text = (TextView) view.findViewById(R.id.text);
		ViewBuilder.bodyText(holder.text, description);

		return ViewBuilder.listViewRow(view, 1, false);
	}
	
	
	private View getPriceRowView(ViewGroup parent) {

		View view = mInflater.inflate(R.layout.action_row, parent, false);
		ActionRowViewHolder holder = new ActionRowViewHolder();
		view.setTag(holder);
		
		view.setPadding(0, Utils.pix(12), 0, 0);
		
		View icon = view.findViewById(R.id.action_icon);
		// The action icon is hidden, so the row shows only the price text.
		icon.setVisibility(View.GONE);
		
		holder.actionText      = (TextView) view.findViewById(R.id.action_text); 
		holder.contentWrapper  = (RelativeLayout) view.findViewById(R.id.action_row_wrapper); 
		holder.parentHasBackground = listHasBackground;
		holder.contentWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());
		int px8 = Utils.pix(8);
		holder.contentWrapper.setPadding(px8, px8, px8, px8);
		// setMinimumHeight takes raw pixels, unlike the padding values passed through Utils.pix.
		holder.contentWrapper.setMinimumHeight(55);
		
		return ViewBuilder.actionRow(view, price, -1, 1);
	}

	
	
	
	
	void setItem(DataRow row) {
		description = row.getValue(R.string.K_CAPTION);
		price = row.getValue(R.string.K_PRICE);

		// Currency is added only when a price exists, with the currency value given to
		// Strings.build first.
		if (!Utils.isEmpty(price))
			price = Strings.build(row.getValue(R.string.K_CURRENCY), price);
		
		// Tells the list to request its rows again now that the description and price are set.
		notifyDataSetChanged();
	}

	

}
