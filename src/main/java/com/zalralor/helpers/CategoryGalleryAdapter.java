/*
 * Renders each category name as a bold text row inside a padded container, giving the row at the
 * current selection the themed tab background and main text color. The selected position and the
 * item list are the only state; setSelection and setItems change them and ask the list to redraw.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapterObjects;

import java.util.List;

/**
 * Gallery adapter for categories 
 *
 */
public class CategoryGalleryAdapter extends AbstractListAdapterObjects {
	
	/** class name */
	public static final String TAG = CategoryGalleryAdapter.class.getName();
	
	/**
	 * Loaded once by the constructor and reused for whichever row is selected.
	 */
	private GradientDrawable selectedBg; 
	
	//set so default selection column will have focus
	private int currSelection;
	

	public CategoryGalleryAdapter(Activity activity) {
		super(activity);
		initResources();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout container = new LinearLayout(activity);
		container.setPadding(0, 10, 0, 10);
		
		TextView text = new TextView(activity);
		// Items are cast to String, so the list must hold strings only, as setItems supplies.
		text.setText((String)items.get(position));
		text.setPadding(10, 3, 10, 3);
		text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		ThemeManager themes = ThemeManager.get();
		// Rows other than the selection get the alternate color and no background.
		if (currSelection == position) {
			text.setTextColor(themes.getColor(R.string.K_GLOBAL_TEXT_COLOR));
			text.setBackgroundDrawable(selectedBg);
		} else {
			text.setTextColor(themes.getColor(R.string.K_ALT_TEXT_COLOR));
		}
		
		container.addView(text);
		return container;
	}
	
	/**
	 * Set selection position 
	 * 
	 * @param selection
	 */
	public void setSelection(int selection) {
		currSelection = selection;
		// Redraws visible rows so the old selection loses its highlight and the new one gains it.
		notifyDataSetChanged();
	}

	/* ****************************************************************************
	* Setters    																 *
	**************************************************************************** */
	/**
	 * Set the list of items to view and re-initialize
	 * 
	 * @param items
	 * @param currSelection
	 */
	public void setItems(List<String> items, int currSelection) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
		this.currSelection = currSelection;
	}
	
	private void initResources() {
		selectedBg = ThemeManager.getGalleryTabBackground(true);
	}

}
