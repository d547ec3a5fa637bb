/*
 * Builds the rows of the music track list in one of two layouts, chosen by screen orientation when
 * a row view is first made. Landscape rows show artwork, play/like/comment counts and a lock
 * badge. Portrait rows show a play or lock icon, a lock status line and either an owned mark or a
 * buy button. Each row's lock state comes from getState, which asks the ContentManager that
 * refreshContent recreates. A locked row, tapped or played, opens the unlock screen for a result
 * through the owning fragment; otherwise play streams the track in the shared media player and a
 * row tap opens the track detail screen.
 */
package com.zalralor.app_1588.music;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zalralor.app_1588.ContentUnlock;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ThreadedImageView;

class MusicListAdapter extends AbstractListAdapter {

	static final String TAG = MusicListAdapter.class.getName();

	/**
	 * Player view taken from the fragment's activity; play taps stream through it.
	 */
	private MediaPlayerLayout mediaPlayer;
	private MusicList list;
	private BitmapDrawable playIcon;
	private BitmapDrawable lockIcon;
	private String categoryId;
	private PreferenceManager prefMan;
	/**
	 * Replaced on every refreshContent, so lock states come from the manager made at the last
	 * refresh.
	 */
	private ContentManager lockedMan;

	MusicListAdapter(Activity context, MediaPlayerLayout mp, String categoryId,
			MusicList musicListFragment) {
		super(context);
		this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
		this.mediaPlayer = mp;
		this.categoryId  = categoryId;
		this.list        = musicListFragment;
		prefMan          = PreferenceManager.get();
		initDrawables();
		// Must run before any row is drawn, because getState reads lockedMan.
		refreshContent();
	}

	public void refreshContent() {
		lockedMan = ContentManager.newInstance();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Orientation matters only when a new row view is created; a recycled view keeps the
		// holder type it was built with, so its layout follows that holder rather than the current
		// orientation.
		int orientation = Utils.getScreenOrientation();
		ViewHolder holder;
		if (convertView == null) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				holder = new LandscapeViewHolder();
			} else {
				holder = new PortraitViewHolder();
			}
			convertView = makeView(parent, holder);
		} else {
			// The tag set in makeView tells which holder type a recycled view carries.
			if (convertView.getTag() instanceof PortraitViewHolder) {
				holder = (PortraitViewHolder) convertView.getTag();
			} else {
				holder = (LandscapeViewHolder) convertView.getTag();
			}
		}
		if (holder instanceof PortraitViewHolder) {
			initPortraitView(position, (PortraitViewHolder)holder);
		} else {
			initLandscapeView(position, (LandscapeViewHolder)holder);
		}

		return ViewBuilder.listViewRow(convertView, position);
	}

	private void setPlayIcon(PortraitViewHolder holder) {
		holder.playIcon.setImageDrawable(playIcon);
	}

	private void initLandscapeView(int position, final LandscapeViewHolder holder) {
		final DataRow row = items.get(position);
		// avatarRetrieved is a per-row flag kept as a string; until one image load succeeds, the
		// image is hidden and the progress indicator shown.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		if (!avatarRetrieved) {
			holder.musicImage.setImageVisible(View.INVISIBLE);
			holder.musicImage.setProgressVisibility(View.VISIBLE);
		}

		ViewBuilder.titleText(holder.playCountTxt, row.getValue("plays"));
		ViewBuilder.titleText(holder.likeCountTxt, row.getValue("likes"));
		ViewBuilder.titleText(holder.commentCountTxt, row.getValue("total_comments"));
		ViewBuilder.subTitleText(holder.artist, row.getValue("artist"));

		// Labels are chosen from the text just written to the count views: exactly "1" gets the
		// singular string and anything else, empty included, the plural. For example, plays "1"
		// gives "play" and "12" gives "plays", both then lowercased.
		String rawPlayLabelTxt    = (Utils.isEqual(holder.playCountTxt.getText().toString(), "1"))
				? getString(R.string.play) : getString(R.string.plays);
		String rawLikeLabelTxt    = (Utils.isEqual(holder.likeCountTxt.getText().toString(), "1"))
		        ? getString(R.string.like) : getString(R.string.likes);
		String rawCommentLabelTxt = (Utils.isEqual(holder.commentCountTxt.getText().toString(), "1"))
		        ? getString(R.string.comment) : getString(R.string.comments);
		String playLabelTxt    = rawPlayLabelTxt.toLowerCase();
		String likeLabelTxt    = rawLikeLabelTxt.toLowerCase();
		String commentLabelTxt = rawCommentLabelTxt.toLowerCase();
		
		ViewBuilder.subTitleText(holder.playLabel, playLabelTxt);
		ViewBuilder.subTitleText(holder.likeLabel, likeLabelTxt);
		ViewBuilder.subTitleText(holder.commentLabel, commentLabelTxt);

		// state 1 = locked
		switch (getState(row)) {
		case 1:
			holder.lockImage.setVisibility(View.VISIBLE);
			break;
		default:
			holder.lockImage.setVisibility(View.GONE);
			break;
		}

		// Without a thumbnail URL the image view is removed from layout; with one, the bitmap
		// loads at the medium avatar size, cropped to fill.
		String musicImageUrl = row.getValue("thumbnail");
		if (!Utils.isEmpty(musicImageUrl)) {
			holder.musicImage.setVisibility(View.VISIBLE);
			final BitmapManager.Parameters params =
							new BitmapManager.Parameters(musicImageUrl, holder.musicImage.getImageView());
			params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
			params.scaleType = ImageView.ScaleType.CENTER_CROP;

			// Runs when the load ends: it hides the spinner, falls back to the default image on
			// failure, and on the first success marks the row so later binds skip the hidden-image
			// phase.
			params.imageFinished = new Runnable() {

				@Override
                public void run() {
					holder.musicImage.setProgressVisibility(View.INVISIBLE);
					if (!params.success) {
						holder.musicImage.getImageView().setImageResource(R.drawable.default_image);
					} else if (!avatarRetrieved) {
						row.addValue("avatarRetrieved", "true");
					}
                }
			};
			bitmapMgr.loadBitmap(params);
		} else {
			holder.musicImage.setVisibility(View.GONE);
		}

		ViewBuilder.titleText(holder.title, row.getValue("title"));
	}

	private void initPortraitView(int position, PortraitViewHolder holder) {
		DataRow row = items.get(position);
		// The status text is cleared first because the holder may come from another row; getState
		// values other than 0, 1 and 2 change neither the icon nor the status visibility.
		ViewBuilder.infoText(holder.lockStatusMsg, "", true);
		int state = getState(row);
		// 0 = unlocked, 1 = locked, 2 = just unlocked
		switch (state) {
		case 0:
			setPlayIcon(holder);
			holder.lockStatusMsg.setVisibility(View.GONE);
			break;
		case 1:
			holder.playIcon.setImageDrawable(lockIcon);
			holder.lockStatusMsg.setVisibility(View.VISIBLE);
			holder.lockStatusMsg.setText( activity.getString(R.string.item_locked) );
			holder.lockStatusMsg.setPadding(0, 0, 0, 0);
			break;
		case 2:
			setPlayIcon(holder);
			holder.lockStatusMsg.setVisibility(View.VISIBLE);
			holder.lockStatusMsg.setText( activity.getString(R.string.item_unlocked) );
			holder.lockStatusMsg.setPadding(5, 0, 0, 0);
			break;
		}

		// The touch handler is rebuilt on every bind so it carries this bind's position, not the
		// one the recycled view first showed.
		holder.playIcon.setOnTouchListener(ViewBuilder.onTouchListener(new PlayRunnable(position)));

		// A non-empty save_location, which MusicModel sets when the track is found in the device
		// library, shows the owned mark instead of the buy button. Otherwise the buy button
		// appears only when a buy URL exists and the row is not locked.
		String saveLocation = row.getValue("save_location");
		if (!Utils.isEmpty(saveLocation)) {
			holder.owned.setVisibility(View.VISIBLE);
			holder.buyBtn.setVisibility(View.GONE);
		} else {
			String buyUrl = row.getValue("seven_digital_url");
			holder.owned.setVisibility(View.GONE);
			if (Utils.isEmpty(buyUrl) || (state == 1)) {
				holder.buyBtn.setVisibility(View.GONE);
			} else {
				ViewBuilder.button(holder.buyBtn, activity.getString(R.string.buy), new BuySongRunnable(position));
				holder.buyBtn.setVisibility(View.VISIBLE);
			}
		}
		
		ViewBuilder.titleText(holder.title, row.getValue("title"));
		
	}

	/**
	 * Both orientations inflate the same layout; each holder type looks up only its own child
	 * views from it.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View result = mInflater.inflate(R.layout.music_item_row, parent, false);
		result.setTag(holder);
		holder.title = (TextView) result.findViewById(R.id.song_title);
		if (holder instanceof LandscapeViewHolder)
			makeLandscapeView(result, (LandscapeViewHolder) holder);
		else if (holder instanceof PortraitViewHolder)
			makePortraitView(result, (PortraitViewHolder) holder);

		return result;
	}

	private void makeLandscapeView(View view, LandscapeViewHolder holder) {
		holder.musicImage = (ThreadedImageView) view.findViewById(R.id.music_image);
		holder.artist = (TextView) view.findViewById(R.id.artist_title);
		holder.playCountTxt = (TextView) view.findViewById(R.id.play_count_text);
		holder.likeCountTxt = (TextView) view.findViewById(R.id.like_count_text);
		holder.commentCountTxt   = (TextView) view.findViewById(R.id.comments_count_text);
		holder.lockImage = (ImageView) view.findViewById(R.id.locked_image);
		holder.playLabel = (TextView) view.findViewById(R.id.play_label);
		holder.likeLabel = (TextView) view.findViewById(R.id.like_label);
		holder.commentLabel = (TextView) view.findViewById(R.id.comments_label);

		holder.musicImage.init(null, null, Integer.valueOf(AVATAR_MEDIUM), Integer.valueOf(AVATAR_MEDIUM), false);
	}

	private void makePortraitView(View view, PortraitViewHolder holder) {
		holder.playIcon      =	(ImageView) view.findViewById(R.id.play_icon);
		holder.lockStatusMsg =  (TextView)  view.findViewById(R.id.lock_status_text);
		holder.buyBtn        = (MoroButton) view.findViewById(R.id.music_list_buy_button);
		holder.owned         = (ImageView) view.findViewById(R.id.music_list_song_owned);
	}

	/**
	 * Any row whose hidden value is empty or "0" is state 0 without asking the manager. Otherwise
	 * the manager decides, using the guid, or "0" when the guid is not numeric: guid "abc" with
	 * hidden "1" is looked up as id "0".
	 */
	private int getState(DataRow row) {
		String id = "0";
		String attrVal = row.getValue("guid");
		if (Utils.isNumeric(attrVal)) {
			id = attrVal;
		}
		attrVal = row.getValue("hidden");
		return (Utils.isEmpty(attrVal) || "0".equals(attrVal))
				? 0
		        : lockedMan.getItemState(id, row.getValue("unlock_group_id"), "Music", attrVal);
	}

	/**
	 * Both icons are loaded once per adapter and cast to BitmapDrawable, so those resources must
	 * be bitmaps.
	 */
	private void initDrawables() {
		Resources rez = activity.getResources();
		playIcon = (BitmapDrawable) rez.getDrawable(R.drawable.ab_play_icon_light);
		lockIcon = (BitmapDrawable) rez.getDrawable(R.drawable.lock_icon);
	}

	/**
	 * Holds a row position from bind time; on run it re-reads the row and checks the lock again,
	 * so a lock applied since the bind sends the user to the unlock screen.
	 */
	private class PlayRunnable implements Runnable {

		private int position;

		public PlayRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			DataRow row = items.get(position);
			if (getState(row) == 1) {
				handleLockedItem(row);
				return;
			}
			// When preferences do not mark the player open, the player UI is set to state 2 before
			// streaming starts.
			if (!prefMan.getBoolean("is_player_open")) {
				mediaPlayer.setPlayerUiState(2);
			}
			startPlayingSelection(position);
			mediaPlayer.reattach();
		}
	}

	private class BuySongRunnable implements Runnable {
		private int currPos;

		public BuySongRunnable(int pos) {
			this.currPos = pos;
		}

		@Override
		public void run() {
			// Offline, a tap only shows a toast. Online, the row's buy URL opens in whatever app
			// handles it, with no-history so that screen is dropped from the back stack once left.
			if (!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
			} else {
				DataRow row = items.get(currPos);
				String sevenDigitalUrl = row.getValue("seven_digital_url");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				activity.startActivity(intent);
			}
		}

	}

	private static class ViewHolder {
		TextView title;
	}

	private static class LandscapeViewHolder extends ViewHolder {
		ThreadedImageView musicImage;
		TextView artist;
		TextView playCountTxt;
		TextView likeCountTxt;
		TextView commentCountTxt;
		TextView playLabel;
		TextView likeLabel;
		TextView commentLabel;
		ImageView lockImage;
	}

	private static class PortraitViewHolder extends ViewHolder {
		ImageView playIcon;
		TextView  lockStatusMsg;
		MoroButton buyBtn;
		ImageView owned;
	}

	/**
	 * A missing unlock_method defaults to "qr". The unlock screen is started from the fragment
	 * with RequestCodes.UNLOCK, so the result returns to that fragment.
	 */
	private void handleLockedItem(DataRow row) {
		String lockType = row.getValue("unlock_method");
		if (Utils.isEmpty(lockType)) {
			lockType = "qr";
		}
		Intent intent = new Intent(list.getActivity(), ContentUnlock.class);
		populateIntent(intent, row, lockType);
		intent.putExtra(IntentExtras.get("dataRow"), row);
		list.startActivityForResult(intent, RequestCodes.UNLOCK);
	}

	/**
	 * Fields are remapped for the unlock screen: the artist goes in as title, the track title as
	 * subtitle, the album as description and the thumbnail as image.
	 */
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra(IntentExtras.get("guid"),        row.getValue("guid"));
		intent.putExtra(IntentExtras.get("title"),       row.getValue("artist"));
		intent.putExtra(IntentExtras.get("subtitle"),    row.getValue("title"));
		intent.putExtra(IntentExtras.get("description"), row.getValue("album"));
		intent.putExtra(IntentExtras.get("image"),       row.getValue("thumbnail"));
		intent.putExtra(IntentExtras.get("groupId"),     row.getValue("unlock_group_id"));
		intent.putExtra(IntentExtras.get("lockType"),    lockType);
		intent.putExtra(IntentExtras.get("section"), "Music");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Same lock check as the play icon: a locked row goes to the unlock screen, any other
		// opens the detail screen.
		DataRow row = (DataRow) getItem(position);
		if (getState(row) == 1) {
			handleLockedItem(row);
		} else {
			openMusicDetail(row);
		}
	}

	private void openMusicDetail(DataRow row) {
		Intent intent;
		ActionBar ab;
		intent = new Intent(App.get(), MusicDetail.class);
		intent.putExtra(IntentExtras.get("guid"),       row.getValue("guid"));
		intent.putExtra(IntentExtras.get("artist"),     row.getValue("artist"));
		intent.putExtra(IntentExtras.get("song"),       row.getValue("title"));
		intent.putExtra(IntentExtras.get("categoryId"), categoryId);
		// The fragment's activity must be a SherlockFragmentActivity for this cast; the action bar
		// title is passed only when an action bar exists.
		ab = ((SherlockFragmentActivity) list.getActivity()).getSupportActionBar();
		if (ab != null) {
			intent.putExtra(IntentExtras.get("title"), ab.getTitle());
		}

		list.startActivity(intent);
	}

	private void startPlayingSelection(int position) {
		mediaPlayer.startStreaming(items.get(position));
	}
}
