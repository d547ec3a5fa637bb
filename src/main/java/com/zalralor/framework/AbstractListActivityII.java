/*
 * Base of the action-bar list screens. The list is looked up by android.R.id.list. The row context
 * menu is built and run through ContextMenus, with the screen itself as the comment callback. A
 * successful like is passed on to the share listener. The item click, scroll and comment-posted
 * callbacks are empty for subclasses to fill.
 */
package com.zalralor.framework;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionLiked;

/** A screen around a list (android.R.id.list) whose rows have a share/comment/favourite context menu. */
public abstract class AbstractListActivityII extends AbstractActivityII implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, OnUserActionLiked, OnUserActionCommentPost {

	protected String commentType = "";
	protected String detailController = "";
	protected OnCommentClickListener commentListener;
	protected boolean contextMenuEnabled;
	protected OnShareClickListener shareListener;
	protected OnLikeClickListener likeListener;

	public ListView getListView() {
		// The list is looked up on each call, so this returns null until a layout holding
		// android.R.id.list has been set.
		return (ListView) findViewById(android.R.id.list);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// contextMenuEnabled must be set by the subclass; without it no row actions are offered.
		if (contextMenuEnabled) {
			ContextMenus.create(this, menu);
		}
	}

	protected void contextItemAction(MenuItem item, String guid, String title) {
		// This screen implements OnUserActionCommentPost, so it is passed directly as the
		// callback. Only a started comment returns a listener and replaces commentListener.
		OnCommentClickListener listener = ContextMenus.action(this, item, guid, title, commentType,
				detailController, getShareType(), this);
		if (listener != null) {
			commentListener = listener;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onLikedSuccess(String itemId) {
		// When no share listener was set, a like has no further effect here.
		if (shareListener != null) {
			shareListener.shareLike();
		}
	}

	public void onCommentPostedSuccessfully(String newItemId) {
	}
}
