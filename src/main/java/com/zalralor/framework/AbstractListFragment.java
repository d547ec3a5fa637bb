/*
 * Gives the list pages of a tabbed screen their shared setup and hooks. onAttach reads the title
 * and category from the fragment arguments, and onCreateView inflates list_empty_view and finds
 * its progress view. createMoreFooter builds a footer whose button calls onMorePressed; the footer
 * is only built here and not added to any list. The row context menu goes through ContextMenus,
 * with the fragment as comment callback when it implements OnUserActionCommentPost. The list,
 * scroll and data callbacks are empty for subclasses.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ProgressView;

/**
 * A list page of a tabbed screen: its arguments, a progress view, a "more" footer for paging and the
 * row context menu (share, comment, favourite).
 */
public abstract class AbstractListFragment extends ListFragment implements OnDataReadyListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	protected ConfigManager confMan = ConfigManager.get();
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected Handler handler = new Handler();
	protected Context context;
	protected Bundle extras;
	protected boolean initialized;
	protected String serviceUrl;
	protected String categoryId;
	protected String title;
	protected String commentType = "";
	protected String detailController = "";
	protected OnCommentClickListener commentListener;
	protected boolean contextMenuEnabled;
	/**
	 * Pages are counted from 1; the paging itself is left to subclasses.
	 */
	protected int currPage = 1;
	protected View footerView;
	protected View view;
	protected ListView lv;
	protected MoroButton more;
	protected ProgressView progress;

	/**
	 * The null check covers a run before onCreateView has found the progress view, or a layout
	 * without one.
	 */
	protected Runnable hideProgress = new Runnable() {
		public void run() {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Without arguments an empty Bundle is used, so the reads below give null instead of
		// throwing.
		extras = getArguments() != null ? getArguments() : new Bundle();
		title = extras.getString(IntentExtras.get("title"));
		categoryId = extras.getString(IntentExtras.get("categoryId"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.list_empty_view, container, false);
		progress = (ProgressView) view.findViewById(R.id.progress_component_large);
		return view;
	}

	/** Makes the "more" footer (list_footer_more); its button calls onMorePressed(). */
	protected void createMoreFooter() {
		// The footer is inflated with no parent, so its root layout params apply only once a list
		// adds it.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_more, null);
		more = (MoroButton) footerView.findViewById(R.id.footer_button);
		ViewBuilder.button(more, getString(R.string.more), new Runnable() {
			public void run() {
				onMorePressed();
			}
		});
		// The button starts hidden; the subclass calls showMoreButton(true) when there is a
		// further page.
		showMoreButton(false);
	}

	protected void showMoreButton(boolean show) {
		// Does nothing before createMoreFooter has run, because more is still null.
		if (more != null) {
			more.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** The next page was asked for. */
	protected void onMorePressed() {
	}

	protected String getBackgroundImageUrl() {
		return "";
	}

	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	protected String getShareType() {
		return "";
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (contextMenuEnabled) {
			// The hosting activity supplies the menu strings. The entries appear only if the
			// subclass has set contextMenuEnabled.
			ContextMenus.create(getActivity(), menu);
		}
	}

	protected void contextItemAction(MenuItem item, String guid, String title) {
		// The fragment is the comment callback only if it implements OnUserActionCommentPost.
		// commentListener is replaced only when a comment was started.
		OnCommentClickListener listener = ContextMenus.action(getActivity(), item, guid, title, commentType,
				detailController, getShareType(),
				this instanceof OnUserActionCommentPost ? (OnUserActionCommentPost) this : null);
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
