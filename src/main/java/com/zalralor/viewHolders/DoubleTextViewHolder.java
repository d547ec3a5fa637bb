/*
 * Extends the single-text holder with a second TextView, subtext.
 */
package com.zalralor.viewHolders;

import android.widget.TextView;

public class DoubleTextViewHolder extends SingleTextViewHolder {
	
	public TextView subtext;
	
}
