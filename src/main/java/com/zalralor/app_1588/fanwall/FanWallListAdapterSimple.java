/*
 * Binds fan wall rows into the plain full_avatar_row layout: avatar, nickname, body, elapsed time
 * and reply bubble, with no thumbnail and no alternating sides. Views are reused through a
 * FullAvatarRowViewHolder stored as the row's tag. Each bind sets the avatar's profile click
 * listener, starts an asynchronous avatar load, and fills in the text fields. It then returns
 * whatever ViewBuilder.listViewRow gives back for the view, position and list background flag. As
 * in the bubble adapter, an "avatarRetrieved" value in the DataRow records a successful avatar
 * load.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

class FanWallListAdapterSimple extends FanWallListAdapterAbstract {

	static final String TAG = FanWallListAdapterSimple.class.getName();

	
	//-------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------	
	
	FanWallListAdapterSimple(Activity activity) {super(activity);}
	

	//-------------------------------------------------------------------
	// Interface Implementations
	//-------------------------------------------------------------------

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		DataRow row = items.get(position);

		// Captured as an effectively final local, so the load callback sees the value from bind
		// time, not the current row value.
		boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

		FullAvatarRowViewHolder holder = null;
		if (view == null) {
			holder = new FullAvatarRowViewHolder();
			view = makeView(parent, holder);
		}
		else {
			holder = (FullAvatarRowViewHolder) view.getTag();
			
			//a recycled row may still show another row's avatar until this row's avatar is loaded
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}

		// Replaced on every bind so a recycled view opens the profile of the row it now shows.
		holder.avatar.setOnClickListener(new OnAvatarClickListener(activity, row.getValue(R.string.K_USER_ID)));

		// Holder is assigned in both branches above, so this final copy is what the anonymous
		// callback captures.
		final FullAvatarRowViewHolder finalHolder = holder;
		final BitmapManager.Parameters params = new BitmapManager.Parameters(row.getValue(R.string.K_PROFILE_IMAGE), holder.avatar.getImageView());
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.imageFinished = new Runnable() {

			@Override
			public void run() 
			{
				finalHolder.avatar.setProgressVisibility(View.INVISIBLE);
				if (!params.success) {//show a placeholder for this bad boy
					finalHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
				}
				else if (!avatarRetrieved) {//remember that this avatar has been loaded
					row.addValue("avatarRetrieved", "true");
				}
			}
		};

		bitmapMgr.loadBitmap(params);

		ViewBuilder.RtlText(ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME)));
		ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body, row.getValue(R.string.K_BODY)));
		ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue(R.string.K_CREATED))));

		int count = row.getInt(R.string.K_REPLIES);
		// A new runnable per bind ties the bubble to this position, not to the view's previous
		// row.
		ViewBuilder.commentBubble(holder.commentControl, count, new CommentBubbleRunnable(position));

		return ViewBuilder.listViewRow(view, position, listHasBackground, null);
	}

	private View makeView(ViewGroup parent, FullAvatarRowViewHolder holder) 
	{
		View view = mInflater.inflate(R.layout.full_avatar_row, parent, false);
		holder.avatar = (ThreadedImageView) view.findViewById(R.id.avatar);
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.body = (TextView) view.findViewById(R.id.body);
		holder.timeago = (TextView) view.findViewById(R.id.timeago);

		holder.commentControl = (RelativeLayout) view.findViewById(R.id.comment_bubble_control);
		// Applied at inflation only; reused views keep the hidden state because commentDisabled is
		// fixed for the adapter's life.
		if (commentDisabled)
			holder.commentControl.setVisibility(View.GONE);

		view.setTag(holder);
		
		return view;
	}
}
