/*
 * Groups public references to a row's title, subtitle and ThreadedImageView avatar.
 */
package com.zalralor.viewHolders;

import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

public class SimpleAvatarRowViewHolder {
	
	public TextView title;
	public TextView subtitle;
	public ThreadedImageView avatar;
		
}
