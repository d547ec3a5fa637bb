/*
 * Builds each comment row: avatar, linkified body, a photo marker when the comment has an image, a
 * "posted by nickname time-ago" line with the nickname recoloured, and a reply bubble showing the
 * reply count. Rows are recycled through a ViewHolder stored as the view's tag. Avatars load
 * asynchronously through a BitmapManager owned by the adapter. A row that has loaded its avatar
 * once is marked so recycled views skip the loading placeholder. Tapping the bubble opens
 * CommentsReplies for that comment with the comment type set by setItems.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class CommentsListAdapter extends AbstractListAdapter {

	public static final String TAG = CommentsListAdapter.class.getName();

	private String commentType;
	private boolean profileComments;
	/**
	 * Both colours are read once when the adapter is created. Theme changes after that do not
	 * reach rows.
	 */
	private int globalColor = ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR);
	private int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
	private boolean commentDisabled;
	
	public CommentsListAdapter(Activity activity) {
		super(activity);
	
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
		// Captured once. makeView uses it to hide the reply bubble on every row it creates.
		commentDisabled = !confMan.isCommentingEnabled();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final DataRow row = items.get(position);
		// Set to "true" on the row after its avatar loads successfully, and used to skip the
		// loading placeholder on later binds.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView(parent, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view still shows the previous row's avatar, so it is hidden behind the
			// progress indicator until this row's image arrives.
			if(!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}
		
		String val = row.getValue(R.string.K_PROFILE_IMAGE);
		
		final ViewHolder holderf = holder;	
		final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		// Runs after the load attempt. A failed load shows the default image, and a first
		// successful load marks the row.
		params.imageFinished = new Runnable()
		{
			@Override
			public void run(){
				holderf.avatar.setProgressVisibility(View.INVISIBLE);
				if(!params.success){
					holderf.avatar.getImageView().setImageResource(R.drawable.default_image);
				}else if(!avatarRetrieved){
					row.addValue("avatarRetrieved", "true");
				}
			}
		};
		
		bitmapMgr.loadBitmap(params);
		
		final OnAvatarClickListener profileClickListener = new OnAvatarClickListener(activity, row.getValue(R.string.K_USER_ID));
		holder.avatar.setOnClickListener(profileClickListener);
		
		// Linkify runs after the text is set, because it scans the text already in the view.
		holder.body = ViewBuilder.RtlText(ViewBuilder.titleText(holder.body, row.getValue(R.string.K_BODY)));
		holder.body.setTypeface(Typeface.DEFAULT);
		Linkify.addLinks(holder.body, Linkify.ALL);

		//hasImage
		if(Utils.isEmpty(row.getValue(R.string.K_IMGPATH))) {
			holder.commentPhotoIcon.setVisibility(View.GONE);
		}else{
			holder.commentPhotoIcon.setBackgroundDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.photos_icon_light, R.string.K_GLOBAL_TEXT_COLOR));
			holder.commentPhotoIcon.setVisibility(View.VISIBLE);
		}
		
		String nickname = row.getValue(R.string.K_NICKNAME);
		String postedBy = activity.getString(R.string.posted_by);
		// Offsets of the nickname within commentInfo: the label plus one space, then the
		// nickname's length. Example: a 9-character label and a 5-character nickname colour
		// characters 10 to 15. The text set by timeAgoText must start with commentInfo unchanged
		// for these offsets to land on the nickname.
		int i = postedBy.length() + 1;
		int j = i + nickname.length();
		String timeElapsed = DateUtil.getTimeElapsed(row.getValue(R.string.K_CREATED));
		String commentInfo = Strings.build(new String[]{postedBy, " ", nickname, " ", timeElapsed});
		holder.info = ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.info, commentInfo, false));
		holder.info.setTextColor(globalColor);
		holder.info.setOnClickListener(profileClickListener);
			
		SpannableStringBuilder sb = new SpannableStringBuilder(holder.info.getText());
		ForegroundColorSpan fcs = new ForegroundColorSpan(altColor);
		sb.setSpan(fcs, i, j, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		holder.info.setText(sb);
		
		if (profileComments) {
			holder.commentControl.setVisibility(View.GONE);
		} else {
			int count = row.getInt(R.string.K_REPLIES);
			// A new CommentBubbleRunnable per bind captures the current position, so recycled
			// views open the right comment.
			ViewBuilder.commentBubble(holder.commentControl,	count, new CommentBubbleRunnable(position));
		}
		
		return ViewBuilder.listViewRow(convertView, position, listHasBackground, null);
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View view = mInflater.inflate(R.layout.comment_item_row, parent, false);
		
		holder.body = (TextView) view.findViewById(R.id.comment_body);
		holder.commentPhotoIcon = (ImageView) view.findViewById(R.id.comment_photo_icon);
		holder.info = (TextView) view.findViewById(R.id.comment_info);
		holder.avatar = (ThreadedImageView) view.findViewById(R.id.comment_avatar);
		// Sizes the avatar view to the same medium size requested from the BitmapManager in
		// getView.
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		holder.commentControl = (RelativeLayout) view.findViewById(R.id.comment_bubble_control);
		if(commentDisabled) {
			holder.commentControl.setVisibility(View.GONE);
		}
		view.setTag(holder);

		return view;
	}
	
	/**
	 * The type is stored before the items change so showComments uses it for any row tapped
	 * afterwards.
	 */
	public void setItems(List<DataRow> items, String commentType){
		this.commentType = commentType;
		super.setItems(items);
		notifyDataSetChanged();
	}
	
	private void showComments(int pos) {
		
		DataRow row = items.get(pos);
		
		// Falls back to the row's own type and keeps it in the field, as CommentsList.showComments
		// does.
		if(Utils.isEmpty(commentType)){
			commentType = row.getValue(R.string.K_COMMENT_TYPE);
		}
		Intent intent = new Intent(App.get(), CommentsReplies.class);
		intent.putExtra(IntentExtras.get("comment_type"), commentType);
		intent.putExtra(IntentExtras.get("commentId"), row.getValue(R.string.K_ID));
		intent.putExtra(IntentExtras.get("itemId"), row.getValue(R.string.K_ITEM_ID));
		
		activity.startActivity(intent);
	}
	
	private static class ViewHolder {
		ThreadedImageView avatar;
		TextView body,info;
		ImageView commentPhotoIcon;
		RelativeLayout commentControl;
	}

	private class CommentBubbleRunnable implements Runnable {
		
		private int position;
		
		public CommentBubbleRunnable(int position) {
			this.position = position;
		}
		
		@Override
		public void run() {
			showComments(position);
		}
	}

}
