/*
 * Groups public references to the text, value, icon, dividers, check box and content wrapper of
 * one action row, plus a flag about the parent's background.
 */
package com.zalralor.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActionRowViewHolder {
	
	public TextView actionText;
	public TextView actionValue;
	public ImageView actionIcon;
	public View verticalDivider;
	public View horizontalDivider;
	public CheckBox actionCheckBox;
	public boolean parentHasBackground;
	public RelativeLayout contentWrapper;
		
}
