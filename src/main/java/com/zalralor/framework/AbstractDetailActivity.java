/*
 * Base for item detail screens on the tabbed pager activity: subclasses build the header and tabs,
 * may add a comments tab, and load the item in getDetail. processExtras reads the item guid and
 * initiator. onCreate builds the share and comment listeners after super.onCreate, and
 * onCreateOptionsMenu sets their item id again each time the menu is built. onActivityResult
 * routes results back to those listeners: picked pictures go into the pending comment, share
 * results into a follow-up social share or a tracked e-mail share, and a passed age gate into the
 * action that asked for it. A posted comment switches to the comments tab and reloads it, and a
 * like leads to shareLike.
 */
package com.zalralor.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.CommentsList;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

/**
 * The detail page of one item (extras guid and initiator): a header with a bordered avatar, tabs of
 * fragments (one of them the item's comments) and the comment, share, favourite and like actions.
 */
public abstract class AbstractDetailActivity extends AbstractFragmentTabPagerActivity implements
		OnUserActionCommentPost, OnUserActionLiked {

	/**
	 * The side of the square box the avatar bitmap is fitted into; it is passed through Utils.pix
	 * before use.
	 */
	private static final int AVATAR_SIZE = 100;

	/**
	 * Empty until a subclass sets it. It goes to the comment listener at creation and on every
	 * menu build, and into the comments tab's arguments.
	 */
	protected String commentType = "";
	protected String controller;
	protected String itemId;
	protected String initiator;
	protected String imageUrl;
	protected ProgressView progress;
	protected View header;
	protected View borderedAvatarShadow;
	protected View borderedAvatarWrapper;
	protected ThreadedImageView borderedAvatar;
	protected MediaPlayerLayout mediaPlayer;
	protected OnShareClickListener shareClickListener;
	private OnCommentClickListener commentClickListener;
	/**
	 * -1 until createCommentsTab runs; onCommentPostedSuccessfully does nothing while the value is
	 * outside the adapter's range.
	 */
	private int commentsTab = -1;

	/**
	 * Hides the progress view, and does nothing when progress has not been set.
	 */
	protected Runnable error = new Runnable() {
		public void run() {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with whatever itemId holds after super.onCreate; onCreateOptionsMenu sets the id
		// again, so a value set later still reaches both listeners.
		shareClickListener = new OnShareClickListener(this, itemId, getShareType());
		commentClickListener = new OnCommentClickListener(this, itemId, "0", commentType, this);
	}

	@Override
	void processExtras() {
		super.processExtras();
		if (extras != null) {
			itemId = extras.getString(IntentExtras.get("guid"));
			initiator = extras.getString(IntentExtras.get("initiator"));
		}
	}

	/** Loads the item; called once the screen is built. */
	protected abstract void getDetail();

	protected void initBorderedAvatar() {
		borderedAvatarWrapper = findViewById(R.id.bordered_avatar_wrapper);
		borderedAvatarShadow = findViewById(R.id.bordered_avatar_shadow);
		borderedAvatar = (ThreadedImageView) findViewById(R.id.bordered_avatar);
		setBorderedAvatarPadding();
	}

	/** Places the avatar over the lower part of the header; higher in landscape, where the header is short. */
	protected void setBorderedAvatarPadding() {
		if (borderedAvatarWrapper != null) {
			int side = Utils.pix(16);
			// In portrait the top padding is half of Utils.getPreviewAvatarHeight(0.28f), which
			// puts the avatar lower on the header; in landscape it is Utils.pix(8).
			int top = Utils.isLandscapeMode() ? Utils.pix(8) : Utils.getPreviewAvatarHeight(0.28f) / 2;
			borderedAvatarWrapper.setPadding(side, top, side, 0);
		}
	}

	/** Adds the tab of the item's comments at the given position. */
	protected void createCommentsTab(int tabIndex) {
		// This index must equal the adapter position the tab ends up at, because
		// onCommentPostedSuccessfully switches to that position and finds the fragment by it.
		commentsTab = tabIndex;
		Bundle args = new Bundle();
		args.putString(IntentExtras.get("guid"), itemId);
		args.putString(IntentExtras.get("comment_type"), commentType);
		args.putBoolean(IntentExtras.get("hasBackground"), hasBackgroundImage());
		String caption = getString(R.string.comments);
		TabView tabView = new TabView(this);
		tabView.init(caption);
		// The caption is also the tab spec's tag.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
		mTabsAdapter.addTab(tabSpec, CommentsList.class, args);
	}

	/** Fetches the avatar image and shows it framed, fitted into the avatar box. */
	public class GetBorderedAvatarTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			// A null or empty URL skips the fetch and yields null, which hides the avatar wrapper
			// in onPostExecute.
			return Utils.isEmpty(urls[0]) ? null : ImageAccess.get().getImage(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The task can finish after the activity has started closing, or before
			// initBorderedAvatar set the view; in either case nothing is touched.
			if (borderedAvatar == null || isFinishing()) {
				return;
			}
			if (bitmap == null) {
				if (borderedAvatarWrapper != null) {
					borderedAvatarWrapper.setVisibility(View.GONE);
				}
				return;
			}
			// The box is max by max after conversion; the size calculateMaxFit returns for the
			// bitmap inside it becomes the framed view's size, drawn with a white border of
			// Utils.pix(3).
			int max = Utils.pix(AVATAR_SIZE);
			Point size = UrlUtils.calculateMaxFit(bitmap.getWidth(), bitmap.getHeight(), max, max);
			borderedAvatar.removeAllViews();
			borderedAvatar.init(Utils.pix(3), Color.WHITE, size.x, size.y, false);
			borderedAvatar.setImageBitmap(bitmap);
			if (borderedAvatarWrapper != null) {
				borderedAvatarWrapper.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch on each call, and both listeners take the current
		// itemId and commentType, which may have changed since onCreate.
		menu.clear();
		shareClickListener.setItemId(itemId);
		commentClickListener.setItemId(itemId);
		commentClickListener.setCommentType(commentType);

		menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.comment),
				MenuHelper.getResId("ab_comment_icon"), commentClickListener));
		menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.share),
				MenuHelper.getResId("ab_share_icon"), shareClickListener));

		// For example, controller news and item 42 give the key favortie_news_42. A true value
		// under that key shows the icon tinted with the alt text color, otherwise the plain icon.
		String favKey = Strings.build("favortie", "_", controller, "_", itemId);
		int favIconRes = MenuHelper.getResId("ab_favorite_icon");
		OnFavoriteClickListener favListener = new OnFavoriteClickListener(this, itemId, controller, null);
		if (prefMan.getBoolean(favKey)) {
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.favorite),
					ThemeManager.FACTORY.newColoredBitmap(favIconRes, R.string.K_ALT_TEXT_COLOR), favListener));
		} else {
			menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.favorite), favIconRes, favListener));
		}

		OnLikeClickListener likeListener = new OnLikeClickListener(this, itemId, controller, this);
		MoroMenuItem likeItem = new MoroMenuItem(getString(R.string.like), MenuHelper.getResId("ab_like_icon"),
				likeListener);
		// The like item shows a view from LikeActionHelper, which is given the same listener as
		// the menu item.
		likeItem.setView(new LikeActionHelper(this, itemId, controller, likeListener).getView());
		menuHelper.addMenuOption(menu, likeItem);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The captured URI is attached only on RESULT_OK, but execute runs either way, so a
		// cancelled capture still goes on with the comment. Request 118 works the same way with
		// the returned data URI.
		case 117:
			Uri capturedImageURI = commentClickListener.getCapturedImageURI();
			if (resultCode == RESULT_OK && capturedImageURI != null) {
				commentClickListener.setUploadPictureUri(capturedImageURI);
			}
			commentClickListener.execute();
			break;
		case 118:
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				commentClickListener.setUploadPictureUri(data.getData());
			}
			commentClickListener.execute();
			break;
		case RequestCodes.SHARE:
			// SHARE_TRACKED and SHARE_FAILED from SocialShare end here. For any other code, a
			// logged-in user with an accountType extra gets a social share of that type when the
			// value is non-empty, and nothing when it is empty. Without login or without the
			// extra, an e-mail share is tracked.
			if (resultCode != ResultCodes.SHARE_TRACKED && resultCode != ResultCodes.SHARE_FAILED) {
				if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
					String shareType = data.getStringExtra(IntentExtras.get("accountType"));
					if (!Utils.isEmpty(shareType)) {
						shareClickListener.socialShare(shareType);
					}
				} else {
					ShareActionHelper.trackShare(itemId, "Email");
				}
			}
			break;
		case RequestCodes.COMMENT:
			// The comment goes on only for a logged-in user; otherwise the result is dropped.
			if (Utils.isLoggedIn()) {
				commentClickListener.execute();
			}
			break;
		case RequestCodes.AGE_GATE:
			// Acts only once the age_gate preference reads "passed": result code 7 resumes the
			// share and 8 resumes the comment, and any other code does nothing.
			if ("passed".equals(prefMan.getString("age_gate"))) {
				if (resultCode == 7) {
					shareClickListener.execute();
				} else if (resultCode == 8) {
					commentClickListener.execute();
				}
			}
			break;
		default:
			break;
		}
	}

	/** Shows the comments tab with the new comment. */
	public void onCommentPostedSuccessfully(String commentBody) {
		// The range check also covers -1, when no comments tab was created.
		if (commentsTab >= 0 && commentsTab < mTabsAdapter.getCount()) {
			mTabHost.setCurrentTab(commentsTab);
			// The fragment is looked up by the adapter's name for that position; when it is not a
			// CommentsList, nothing reloads.
			Fragment f = fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(commentsTab));
			if (f instanceof CommentsList) {
				((CommentsList) f).getComments(true);
			}
		}
	}

	public void onLikedSuccess(String serverResponse) {
		shareClickListener.shareLike();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			// Reattached on every resume; onDestroy cleans the player up after super.onDestroy has
			// run.
			mediaPlayer.reattach();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
	}
}
