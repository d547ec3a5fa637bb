/*
 * Builds the share, comment and favourite entries of a row's context menu and carries out the
 * chosen one. It is shared by the list activities and the list fragment. create adds the three
 * entries with ids from MenuHelper, and action switches on the chosen id to start the matching
 * user action.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;

/** The row context menu of the list screens (share, comment, favourite) and its actions. */
final class ContextMenus {

	/**
	 * A private constructor, so the class has no instances; only the static helpers are used.
	 */
	private ContextMenus() {
	}

	static void create(Activity activity, ContextMenu menu) {
		MenuHelper menuHelper = MenuHelper.get();
		menuHelper.addContextMenu(menu, 0, MenuHelper.MenuItems.SHARE, MenuHelper.MenuItems.SHARE,
				activity.getString(R.string.share));
		menuHelper.addContextMenu(menu, 0, MenuHelper.MenuItems.COMMENT, MenuHelper.MenuItems.COMMENT,
				activity.getString(R.string.comment));
		menuHelper.addContextMenu(menu, 0, MenuHelper.MenuItems.FAVORITE, MenuHelper.MenuItems.FAVORITE,
				activity.getString(R.string.favorite));
	}

	/** Runs the chosen row action; returns the comment listener when a comment was started. */
	static OnCommentClickListener action(Activity activity, MenuItem item, String guid, String title,
			String commentType, String detailController, String shareType, OnUserActionCommentPost callback) {
		switch (item.getItemId()) {
		case MenuHelper.MenuItems.SHARE:
			// The share uses the row's guid, the screen's share type and the row title.
			OnShareClickListener share = new OnShareClickListener(activity, guid, shareType);
			share.setShareTitle(title);
			share.execute();
			break;
		case MenuHelper.MenuItems.COMMENT:
			// The comment starts with a fixed "0" argument and the caller's callback, which may be
			// null. It is returned so the screen can keep it.
			OnCommentClickListener comment = new OnCommentClickListener(activity, guid, "0", commentType, callback);
			comment.execute();
			return comment;
		case MenuHelper.MenuItems.FAVORITE:
			new OnFavoriteClickListener(activity, guid, detailController).execute();
			break;
		// Any other item id does nothing and falls through to return null.
		default:
			break;
		}
		// Share and favourite end here with null, so the caller keeps its current comment
		// listener.
		return null;
	}
}
