/*
 * Gives the older tab-hosted list screens their shared state and plumbing. onCreate reads the
 * intent extras and the category id. initAdNetwork picks an ad network, which the lifecycle
 * methods then resume, pause and destroy. The row context menu is built and acted on through
 * ContextMenus. Subclasses override the empty scroll and data callbacks and the background and
 * share-type hooks.
 */
package com.zalralor.framework;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.zalralor.adnetwork.AdNetworkHelper;
import com.zalralor.adnetwork.IAdNetwork;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;

/**
 * Base of the older list screens shown inside a tab (no action bar): the configuration, settings,
 * intent extras, the ad slot and the row context menu.
 */
public abstract class AbstractListActivity extends ListActivity implements OnDataReadyListener,
		AbsListView.OnScrollListener {

	protected ConfigManager confMan = ConfigManager.get();
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected Handler handler = new Handler();
	protected Context context;
	protected Bundle extras;
	protected boolean initialized;
	protected String serviceUrl;
	protected String categoryId;
	/**
	 * These start empty, not null, so ContextMenus gets strings even when a subclass never sets
	 * them.
	 */
	protected String commentType = "";
	protected String detailController = "";
	protected OnCommentClickListener commentListener;
	protected boolean contextMenuEnabled;
	private IAdNetwork adNetwork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// getExtras() returns null when the intent carries no extras, hence the check; in that
		// case categoryId stays null.
		extras = getIntent().getExtras();
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	/**
	 * The subclass must call this; until it does, adNetwork stays null and requestAd and the
	 * lifecycle hooks do nothing.
	 */
	protected void initAdNetwork() {
		adNetwork = AdNetworkHelper.getAdNetwork(this);
	}

	protected void requestAd() {
		if (adNetwork != null) {
			adNetwork.requestAd();
		}
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	public boolean hasBackgroundImage() {
		// With the default empty URL this returns false; a subclass turns it true by returning a
		// URL from getBackgroundImageUrl.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	protected String getShareType() {
		return "";
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The share, comment and favourite entries are added only when the subclass has set
		// contextMenuEnabled; otherwise the menu holds only what super added.
		if (contextMenuEnabled) {
			ContextMenus.create(this, menu);
		}
	}

	protected void contextItemAction(MenuItem item, String guid, String title) {
		// The screen is passed as the comment callback only if it implements
		// OnUserActionCommentPost. commentListener is replaced only when a comment was started, so
		// a share or a favourite leaves the previous listener in place.
		OnCommentClickListener listener = ContextMenus.action(this, item, guid, title, commentType,
				detailController, getShareType(),
				this instanceof OnUserActionCommentPost ? (OnUserActionCommentPost) this : null);
		if (listener != null) {
			commentListener = listener;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adNetwork != null) {
			adNetwork.resume();
		}
	}

	@Override
	protected void onPause() {
		// The ad is paused before super.onPause and destroyed before super.onDestroy, the reverse
		// of onResume, where it resumes after super.
		if (adNetwork != null) {
			adNetwork.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adNetwork != null) {
			adNetwork.destroy();
		}
		super.onDestroy();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onDataReady(Object data) {
	}

	public void onDataReady(Object data, String tag) {
	}

	public void onDataReady(Object data, String tag, Object arg) {
	}

	public void onDataError(Exception e) {
	}

	public void onDataError(Exception e, String tag) {
	}

	public void onDataError(Exception e, String tag, Object arg) {
	}
}
