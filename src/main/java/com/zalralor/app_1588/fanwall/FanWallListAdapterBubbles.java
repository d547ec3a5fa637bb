/*
 * Binds fan wall rows as chat-style bubbles whose side alternates: even positions put the avatar
 * on the right and odd positions put it on the left, with a tail drawable between avatar and
 * bubble. getView reuses the row's ViewHolder and rebuilds the layout rules through setLayout. It
 * then fills in the nickname, the linkified body, the elapsed time and the reply count, and starts
 * asynchronous loads of the poster avatar and of an optional thumbnail. An "avatarRetrieved" value
 * stored in the DataRow records a successful avatar load, so a recycled row skips hiding its
 * images once that value is set.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class FanWallListAdapterBubbles extends FanWallListAdapterAbstract {

	static final String TAG = FanWallListAdapterBubbles.class.getName();

	/**
	 * True only when the list has no background image and the theme's table background color is
	 * exactly white; the bubble drawables take it to pick their variant.
	 */
	private boolean whiteBackground = (!listHasBackground && ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR) == Color.WHITE); 
	
	
	//-------------------------------------------------------------------
	// Helper Classes
	//-------------------------------------------------------------------

	private static class ViewHolder {

		ThreadedImageView 		avatar;
		RelativeLayout 			commentControl;
		RelativeLayout 			bubbleContainer;
		RelativeLayout 			bubbleArrow;
		TextView 				title;
		TextView 				body;
		TextView 				timeago;
		ThreadedImageView 		detailAvatar;

		/**
		 * Set in getView before populateDetailAvatar reads it to bind the thumbnail tap to this
		 * row.
		 */
		int						position;
		/**
		 * Snapshot of the row's flag at bind time; the avatar load callback checks it so the flag
		 * is written only once.
		 */
		boolean					avatarRetrieved;
	}
	
	
	//-------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------	
	
	FanWallListAdapterBubbles(Activity activity) {super(activity);}
	

	//-------------------------------------------------------------------
	// Interface Implementations
	//-------------------------------------------------------------------

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		DataRow row = items.get(position);

		// The avatar load callback below sets this value to "true" after a successful load.
		boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

		//refresh the view if necessary
		ViewHolder holder;
		// A null view means a new row is inflated; otherwise the holder that makeView stored as
		// the view's tag is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = makeView(parent, holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
			
			//a recycled row may still show another row's images until this row's avatar is loaded
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.detailAvatar.setImageVisible(View.INVISIBLE);
				
				holder.avatar.setProgressVisibility(View.VISIBLE);
				holder.detailAvatar.setProgressVisibility(View.VISIBLE);
			}
		}

		// Must come before populateDetailAvatar, which builds the thumbnail listener from
		// holder.position.
		holder.position = position;
		holder.avatarRetrieved = avatarRetrieved;

		// Rules are rebuilt on every bind because a recycled view may come from a row of the other
		// parity, with the avatar on the other side.
		setLayout(position, holder);
		
		holder.bubbleContainer.setBackgroundDrawable(ThemeManager.LIST_BUBBLE.newBackgroundStates(whiteBackground));
		// The tail states depend on parity so that the tail sits on the avatar's side of the
		// bubble.
		holder.bubbleArrow.setBackgroundDrawable(ThemeManager.LIST_BUBBLE.newBubbleTailStates((position % 2 == 0), whiteBackground));

		populatePosterAvatar(row, holder);

		holder.title = ViewBuilder.RtlText(ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME)));
		holder.title.setTextColor(ThemeManager.LIST_BUBBLE.getTitleColorStates());
		
		populateDetailAvatar(row, holder);

		holder.body = ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body, row.getValue(R.string.K_BODY)));
		holder.body.setTextColor(ThemeManager.LIST_BUBBLE.getBodyColorStates());
		// Runs after the text is set and turns any web URLs, email addresses, phone numbers and
		// map addresses in the body into tappable links.
		Linkify.addLinks(holder.body, Linkify.ALL);

		ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue(R.string.K_CREATED))));
		holder.timeago.setTextColor(ThemeManager.LIST_BUBBLE.getTitleColorStates());

		int count = row.getInt(R.string.K_REPLIES);
		// Each bind attaches a new runnable for this position, so a reused row never opens the
		// replies of its previous row.
		ViewBuilder.commentBubble(holder.commentControl, count, new CommentBubbleRunnable(position));

		return view;
	}

	private View makeView(ViewGroup parent, ViewHolder holder) 
	{
		View view = mInflater.inflate(R.layout.fanwall_bubble_row, parent, false);
		
		holder.avatar = (ThreadedImageView) view.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		holder.bubbleContainer = (RelativeLayout) view.findViewById(R.id.bubble_container);
		holder.bubbleArrow = (RelativeLayout) view.findViewById(R.id.bubble_arrow);
		
		holder.title = (TextView) view.findViewById(R.id.title);
		
		holder.detailAvatar = (ThreadedImageView) view.findViewById(R.id.detail_avatar);
		holder.detailAvatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		
		holder.body = (TextView) view.findViewById(R.id.body);
		holder.timeago = (TextView) view.findViewById(R.id.timeago);
		
		holder.commentControl = (RelativeLayout) view.findViewById(R.id.comment_bubble_control);
		// Hidden only at inflation. The flag does not change after construction, so reused rows
		// stay hidden as well.
		if (commentDisabled)
			holder.commentControl.setVisibility(View.GONE);

		view.setTag(holder);
		
		return view;
	}

	private void populatePosterAvatar(DataRow row, final ViewHolder holder) 
	{
		String url = row.getValue(R.string.K_PROFILE_IMAGE);
		
		final BitmapManager.Parameters params = new BitmapManager.Parameters(url, holder.avatar.getImageView());
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		// Runs when the load ends. It hides the spinner, then shows default_image on failure or
		// marks the row as loaded on success.
		params.imageFinished = new Runnable() {

			@Override
			public void run() 
			{
				holder.avatar.setProgressVisibility(View.INVISIBLE);
				if (!params.success) {//show a placeholder for this bad boy
					holder.avatar.getImageView().setImageResource(R.drawable.default_image);
				}
				else if (!holder.avatarRetrieved) {//remember that this avatar has been loaded
					row.addValue("avatarRetrieved", "true");
				}
			}
		};

		bitmapMgr.loadBitmap(params);
		
		holder.avatar.setOnClickListener(new OnAvatarClickListener(activity, row.getValue(R.string.K_USER_ID)));
	}
	
	private void populateDetailAvatar(DataRow row, ViewHolder holder) 
	{
		String url = row.getValue(R.string.K_THUMBNAIL);

		// Only rows with a thumbnail URL start a second load and get a tap target that opens
		// ImageDetail.
		if (!Utils.isEmpty(url)) {
			final BitmapManager.Parameters detailParams = new BitmapManager.Parameters(url, holder.detailAvatar.getImageView());
			detailParams.scaleType = ImageView.ScaleType.CENTER_CROP;
			detailParams.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
			detailParams.imageFinished = new Runnable() {

				@Override
				public void run() 
				{
					holder.detailAvatar.setProgressVisibility(View.INVISIBLE);
					if (!detailParams.success) {//show a placeholder for this bad boy
						holder.detailAvatar.getImageView().setImageResource(R.drawable.default_image);
					}
				}
			};

			bitmapMgr.loadBitmap(detailParams);

			// Set visible again because a recycled view may have been GONE for a row without a
			// thumbnail.
			holder.detailAvatar.setVisibility(View.VISIBLE);
			holder.detailAvatar.setOnClickListener(new OnThumbnailClickListener(holder.position));

		}
		else {//hide the ThreadedImageView position so the bubble shrinks
			holder.detailAvatar.setVisibility(View.GONE);
		}
	}
	
	
	private void setLayout(int position, ViewHolder holder)
	{
		// Example: position 4 is even, so the avatar aligns right, the tail sits left of it and
		// the bubble left of the tail; position 5 is odd and mirrors this from the left edge.
		boolean even = position % 2 == 0;

		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// MATCH_PARENT width combined with the LEFT_OF or RIGHT_OF rule below lets the bubble fill
		// the space on the far side of the tail.
		RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bubbleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(ThemeManager.LIST_BUBBLE.arrowWidth, ThemeManager.LIST_BUBBLE.arrowHeight);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
		if (even) {//icon on the right
			avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			arrowParams.addRule(RelativeLayout.LEFT_OF, R.id.avatar);
			bubbleParams.addRule(RelativeLayout.LEFT_OF, R.id.bubble_arrow);
			
			// A left margin on the avatar leaves an 18 px gap between the tail and the avatar.
			avatarParams.leftMargin = 18;
		}
		else {//icon on the left
			avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			arrowParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
			bubbleParams.addRule(RelativeLayout.RIGHT_OF, R.id.bubble_arrow);

			// On the left side the margin goes on the tail instead, giving the same 18 px gap
			// after the avatar.
			arrowParams.leftMargin = 18;
		}
		
		// The rules refer to R.id.avatar and R.id.bubble_arrow, which must exist as siblings in
		// fanwall_bubble_row.
		holder.avatar.setLayoutParams(avatarParams);
		holder.bubbleContainer.setLayoutParams(bubbleParams);
		holder.bubbleArrow.setLayoutParams(arrowParams);
	}
}
