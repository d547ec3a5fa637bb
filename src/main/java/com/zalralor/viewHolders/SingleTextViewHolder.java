/*
 * Holds one public TextView reference; DoubleTextViewHolder extends it with a subtext.
 */
package com.zalralor.viewHolders;

import android.widget.TextView;

public class SingleTextViewHolder {
	
	public TextView text;
	
}
