/*
 * Groups public references for a row with a title, a subtitle, a frame image and a
 * ThreadedImageView avatar.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

public class FramedAvatarRowViewHolder {
	
	public TextView title;
	public TextView subtitle;
	
	public ImageView frame;
	
	public ThreadedImageView avatar;
		
}
