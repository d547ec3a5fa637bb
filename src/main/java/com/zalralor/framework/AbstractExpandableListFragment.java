/*
 * A support-library fragment page with an expandable list of grouped rows. onAttach reads the
 * title and category from the fragment's arguments, and onCreateView inflates a layout holding the
 * list and a large progress view. Subclasses fill items and set the adapter once the view exists.
 * Like the activity version, it adds the row context menu when contextMenuEnabled is set and keeps
 * the comment listener that an action returns. It also passes itself as the comment-post callback
 * when it implements OnUserActionCommentPost. The data callbacks are empty for subclasses to
 * override.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.ProgressView;

import java.util.LinkedHashMap;
import java.util.List;

/** A page of grouped rows in an expandable list (android.R.id.list) with the row context menu. */
public abstract class AbstractExpandableListFragment extends Fragment implements OnDataReadyListener,
		ExpandableListView.OnChildClickListener {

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
	protected View view;
	protected ExpandableListView lv;
	protected ProgressView progress;
	protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<String, List<DataRow>>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Missing arguments become an empty Bundle, so title and categoryId end up null instead of
		// failing.
		extras = getArguments() != null ? getArguments() : new Bundle();
		title = extras.getString(IntentExtras.get("title"));
		categoryId = extras.getString(IntentExtras.get("categoryId"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is not attached here because the fragment manager adds the returned view
		// itself.
		view = inflater.inflate(R.layout.expandable_list_empty_view, container, false);
		lv = (ExpandableListView) view.findViewById(android.R.id.list);
		progress = (ProgressView) view.findViewById(R.id.progress_component_large);
		return view;
	}

	public ExpandableListView getExpandableListView() {
		// The list is looked up again when onCreateView did not set lv, and stays null until the
		// view exists.
		if (lv == null && getView() != null) {
			lv = (ExpandableListView) getView().findViewById(android.R.id.list);
		}
		return lv;
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		// This must be called after the view is created; before that, getExpandableListView
		// returns null.
		getExpandableListView().setAdapter(adapter);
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
			// The menu is built against the host activity, which ContextMenus receives.
			ContextMenus.create(getActivity(), menu);
		}
	}

	protected void contextItemAction(MenuItem item, String guid, String title) {
		OnCommentClickListener listener = ContextMenus.action(getActivity(), item, guid, title, commentType,
				detailController, getShareType(),
				this instanceof OnUserActionCommentPost ? (OnUserActionCommentPost) this : null);
		if (listener != null) {
			// A null result keeps the listener from an earlier action.
			commentListener = listener;
		}
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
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
