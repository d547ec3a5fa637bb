/*
 * Builds each row of a video list: a recycled row view is reused through the view holder stored as
 * its tag, and a new one is inflated otherwise. For each row it sets the lock overlay and
 * subtitle, asks the bitmap manager to load the full-size image, and fills in the title and
 * formatted play, like and comment counts. The image callback writes an "avatarRetrieved" flag
 * back onto the row so later rebinds of that row skip the loading spinner. The icons and
 * backgrounds are created once in the constructor, and every inflated row shares the same
 * instances.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.ThreadedImageView;

public class VideosListAdapterEnhanced extends VideosListAdapterAbstract {
	public static final String TAG_ENHANCED = VideosListAdapterEnhanced.class.getName();

	private BitmapDrawable playIcon;
	private BitmapDrawable likeIcon;
	private BitmapDrawable commentsIcon;
	private BitmapDrawable statsBg;
	private Drawable mediaTitleBg;
	
	public VideosListAdapterEnhanced(Activity act) {
		super(act);
		// The drawables must exist before the first getView call, because makeView applies them to
		// each new row.
		initDrawables();
	}
	

	/**
	 * Builds the view for one list entry. The row at the given position holds all the
	 * information for one video.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = items.get(position);
		View rowView = convertView;
        final EnhancedMediaViewHolder vh;
        // The flag is only ever set by the image callback below after a successful load. Until
        // then, every rebind of a recycled view hides the image and shows the progress indicator.
        final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
        
		if (null == rowView) {
			vh = new EnhancedMediaViewHolder();
			rowView = makeView(parent, vh);			
			
		} else {
			// The tag is always the holder that makeView attached, so this cast holds for any row
			// view this adapter created.
			vh = (EnhancedMediaViewHolder) rowView.getTag();
			// Clears any lock overlay left by the row that used this view before; checkForLocked
			// sets it again only when needed.
			vh.mediaImage.setChildImageVisible(View.INVISIBLE);
			if (!avatarRetrieved) {
				vh.mediaImage.setImageVisible(View.INVISIBLE);
				vh.mediaImage.setProgressVisibility(View.VISIBLE);
			}
		}

		checkForLocked(row, vh);
		
		final String val = row.getValue(VideosModel.FULL_SIZE);
		// The parameters bind this row's image URL to this holder's ImageView. The callback reads
		// params.success after the load, so params has to be the same captured instance.
		final BitmapManager.Parameters params = new BitmapManager.Parameters(val, vh.mediaImage.getImageView());
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		// The progress indicator is hidden in every case. A success marks the row only once, and a
		// failure puts the default image in place of the missing one.
		params.imageFinished = new Runnable() {
			@Override
			public void run() {			
				vh.mediaImage.setProgressVisibility(View.INVISIBLE);
				if (params.success) {
					if (!avatarRetrieved)
						row.addValue("avatarRetrieved", "true");
				} else {
					vh.mediaImage.getImageView().setImageResource(R.drawable.default_image);
				}
			}
		};
		bitmapMgr.loadBitmap(params);
		
		vh.title.setText(row.getValue(VideosModel.TITLE));
		// Uses the same horizontal padding as the subtitle in checkForLocked, so both texts line
		// up.
		vh.title.setPadding(10, 0, 35, 0);

		// Stats
		vh.playCountTxt.setText(Strings.formatCount(row.getValue(VideosModel.PLAYS)));
		vh.likeCountTxt.setText(Strings.formatCount(row.getValue(VideosModel.LIKES)));
		vh.commentCountTxt.setText(Strings.formatCount(row.getValue(VideosModel.TOTAL_COMMENTS)));
		
		return ViewBuilder.listViewRow(rowView, position, false);
	}
	
	

	/**
	 * State 1 shows the lock child image and a red "locked" subtitle. State 2 shows only a white
	 * "unlocked" subtitle and does not touch the child image. Any other state passes -1 to clear
	 * the child image and removes the subtitle from the layout with GONE.
	 */
	private void checkForLocked(DataRow row, EnhancedMediaViewHolder vh) {
		int state = videosHelper.getLockState(row);

		// 1 = just locked, 2 = just unlocked
		if (1 == state || 2 == state) {
			vh.subtitle.setTextSize(10);
			vh.subtitle.setPadding(10, 0, 35, 0);
			vh.subtitle.setVisibility(View.VISIBLE);

			if (1 == state) {
				vh.mediaImage.setChildImage(R.drawable.lock_icon);
				vh.mediaImage.processChildImage();
				vh.subtitle.setText(activity.getString(R.string.item_locked));
				vh.subtitle.setTextColor(Color.RED);

			} else {
				vh.subtitle.setText(activity.getString(R.string.item_unlocked));
				vh.subtitle.setTextColor(Color.WHITE);

			}
		} else {
			vh.mediaImage.setChildImage(-1);
			vh.mediaImage.processChildImage();
			vh.subtitle.setVisibility(View.GONE);
		}	
	}



	/**
	 * Inflates one row, stores each child view in the holder, applies the shared drawables and
	 * sets the holder as the tag. The comment icon and its count are hidden here, at inflation
	 * only, so a recycled row keeps whatever visibility it was created with.
	 */
	private View makeView(ViewGroup parent, EnhancedMediaViewHolder vh) {
		View rowView;
		rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		vh.title = (TextView)rowView.findViewById(R.id.title);
		vh.subtitle = (TextView)rowView.findViewById(R.id.subtitle);

		vh.titleWrapper = (RelativeLayout)rowView.findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(mediaTitleBg);

		vh.mediaImage = (ThreadedImageView)rowView.findViewById(R.id.media_image);
		vh.mediaImage.initFillHorizontal(null, null, Utils.pix(150));
		
		vh.statsContainer = (RelativeLayout)rowView.findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(statsBg);
		
		vh.playImage = (ImageView)rowView.findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(playIcon);
		vh.playCountTxt = (TextView) rowView.findViewById(R.id.play_count_text);
		
		vh.likeImage = (ImageView)rowView.findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(likeIcon);
		vh.likeCountTxt =  (TextView) rowView.findViewById(R.id.like_count_text);
		
		vh.commentsImage = (ImageView)rowView.findViewById(R.id.comments_image);
		vh.commentsImage.setImageDrawable(commentsIcon);
		vh.commentCountTxt =  (TextView) rowView.findViewById(R.id.comments_count_text);
		
		rowView.setTag(vh);
		// Comments stay visible only when Debug.SOCIAL_ENABLED is true and the config enables the
		// comment feature; if either is false, both views are set to GONE.
		if (!Debug.SOCIAL_ENABLED || !confMan.isCommentFeatureEnabled()) {
			vh.commentsImage.setVisibility(View.GONE);
			vh.commentCountTxt.setVisibility(View.GONE);
		}
		
		return rowView;
	}
	
	

	
	
	//Icons
	@SuppressWarnings("deprecation")
	private void initDrawables() {
		// Runs once from the constructor. The three icons are tinted gray, and the backgrounds are
		// loaded here so that every row reuses them.
		Resources rez = activity.getResources();
		
		playIcon = GraphicsHelper.tintDrawableResource(R.drawable.ab_play_icon_light, Color.GRAY);
		likeIcon = GraphicsHelper.tintDrawableResource(R.drawable.ab_like_icon_light, Color.GRAY);
		commentsIcon = GraphicsHelper.tintDrawableResource(R.drawable.ab_comment_icon_light, Color.GRAY);

		// The cast requires stats_background to resolve to a bitmap drawable; any other drawable
		// type throws ClassCastException.
		statsBg = (BitmapDrawable)rez.getDrawable(R.drawable.stats_background);
		mediaTitleBg = ThemeManager.FACTORY.newMediaTitleBackground();
	}

	
}
