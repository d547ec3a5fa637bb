/*
 * Groups public references for one media item: a ThreadedImageView for the picture, comment, like
 * and play counts with their icons, a title and subtitle, and two wrapping layouts.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

public class EnhancedMediaViewHolder {

	public ThreadedImageView mediaImage;
	
	public TextView commentCountTxt;
	public TextView likeCountTxt;
	public TextView playCountTxt;
	
	public ImageView likeImage;
	public ImageView playImage;
	public ImageView commentsImage;

	public TextView title;
	public TextView subtitle;
	
	public RelativeLayout titleWrapper;
	public RelativeLayout statsContainer;
	
}
