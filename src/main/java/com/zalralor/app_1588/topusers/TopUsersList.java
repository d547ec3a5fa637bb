/*
 * Shows one ranking period as a paged list, loaded one page at a time. onAttach reads the filter
 * and background flag from the arguments TopUsers sets, and onActivityCreated requests page
 * currPage. DataAccess answers through onDataReady or onDataError, which post runnables to handler
 * to update the adapter, the progress view and the More footer. Page 1 replaces the accumulated
 * items and later pages append to them.
 */
package com.zalralor.app_1588.topusers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class TopUsersList extends AbstractListFragment {
	public static final String TAG = TopUsersList.class.getName();
	
	private String filter;
	private boolean hasBackground;
	private TopUsersListAdapter listAdapter;
	/**
	 * Collects the rows of every page loaded so far; the whole list is handed to the adapter each
	 * time.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps items and the page counter when the activity is recreated.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The int resource id is turned into the string key used in the top-users URL.
		filter = Keys.get(extras.getInt(IntentExtras.get("filter")));
		hasBackground = extras.getBoolean(IntentExtras.get("hasBackground"));
		listAdapter = new TopUsersListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackground);
		// The host must be a TopUsers activity; any other host fails this cast.
		listAdapter.setBitmapManager(((TopUsers)activity).getBitmapManager());
		
		setListAdapter(listAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Creates the footer before the list view exists, because onActivityCreated adds
		// footerView to it.
		createMoreFooter();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		lv = getListView();
		lv.addFooterView(footerView, null, true);
		lv.setFooterDividersEnabled(false);
		ViewBuilder.listView(lv, listAdapter, null, hasBackground, true);
		
		getTopUsers();
	}
	
	private void getTopUsers() {
		// Shows progress and disables More until a callback resets them, so a request is not
		// started twice from the footer.
		operationRunning(true);
		
		serviceUrl = confMan.getTopUsersUrl(filter, currPage);
		DataAccess.newInstance().getData(serviceUrl, "TopUsers", TopUsersList.this);
	}
	
	@Override
	protected String getShareType() {
		return "";
	}
	
	@Override
	protected void onMorePressed() {
		// The page number is raised before the request, because the URL is built from currPage.
		currPage++;
		getTopUsers();
	}
	
	private void operationRunning(boolean running) {
		progress.setVisibility(running ? View.VISIBLE : View.GONE);
		more.setEnabled(!running);
	}
	
	@Override
    public void onPause() {
		super.onPause();
		((TopUsers)getActivity()).getBitmapManager().cancelAllTasks();
	}
	
	/**
	 * After an error the More button is hidden, so no further pages can be requested from the
	 * footer.
	 */
	private Runnable error = new Runnable() { public void run() {
		operationRunning(false);
		showMoreButton(false);
	}};

	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	private Runnable dataReady = new Runnable() { public void run() {
		listAdapter.setItems(items);
		int cnt = listAdapter.getCount();
		// More is shown only for 9 to 999 rows. For example, 10 rows show it, while 5 rows or 1000
		// rows hide it.
		showMoreButton(cnt >= 9 && cnt < 1000);
		operationRunning(false);
		initialized = true;
	}};

	public void onDataReady(Object data) {
		TopUsersModel dataModel = (TopUsersModel)data;
		
		// Clearing only on page 1 lets a first load replace old rows, while page 2 and later
		// append.
		if (currPage == 1) items.clear();
		items.addAll(dataModel.getData());
		handler.post(dataReady);
	}
}
