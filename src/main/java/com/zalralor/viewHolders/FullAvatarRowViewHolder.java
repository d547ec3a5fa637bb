/*
 * Groups public references for an avatar row: its two layouts, the avatar, title, body and
 * time-ago texts, and a comment control made of a bubble image and its text.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

public class FullAvatarRowViewHolder {
	
	public RelativeLayout rowContainer;
	public RelativeLayout textWrapper;
	
	public ThreadedImageView avatar;
	
	public TextView title;
	public TextView body;
	public TextView timeago;
	
	public RelativeLayout commentControl;
	public TextView commentBubbleTxt;
	public ImageView commentBubble;
	
}
