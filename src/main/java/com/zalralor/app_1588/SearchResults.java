/*
 * Runs a search taken from a search intent and shows the hits in a list. Both onCreate and
 * onNewIntent go through getSearchResults, which reads the query and an optional controller,
 * retitles the action bar, empties the list, shows the spinner and starts a fresh request tagged
 * with a new token object. onDataReady and onDataError drop any reply whose token is not the
 * latest one, refill or clear the shared results list, and post a runnable to handler to update
 * the screen. Tapping a row builds a URL from that row's controller, GUID and type and launches
 * it.
 */
package com.zalralor.app_1588;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.SearchModel;
import com.zalralor.useractions.OnSearchClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchResults extends AbstractListActivityII {
	public static final String TAG = SearchResults.class.getName();
	
	private String query;
	/**
	 * Holds the rows behind the list. onItemClick indexes into it by list position, so it must
	 * stay in the order the adapter shows.
	 */
	private List<DataRow> results = new ArrayList<DataRow>();
	/**
	 * Identity of the newest request. Callbacks compare by reference, so a late reply to an older
	 * search is ignored. Being volatile, a write here is visible to any thread that runs the
	 * callbacks.
	 */
	private volatile Object searchToken;
	private RelativeLayout progress;
	private SearchResultsListAdapter listAdapter;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.list_empty_view);
	    
	    initAdNetwork();

	    ViewBuilder.windowBackground(findViewById(R.id.window_container));
	    super.initBackground();
	    
	    progress = (RelativeLayout) findViewById(R.id.progress_component_large);
	    findViewById(R.id.container).setVisibility(View.GONE);

	    listAdapter = new SearchResultsListAdapter(this);
	    listAdapter.setListHasBackground(hasBackgroundImage());
		
		ViewBuilder.listView(getListView(), listAdapter, this, hasBackgroundImage(), true);
	    
		// If the activity was not started with ACTION_SEARCH, query stays null, the title is the
		// plain search string and the URL is built from a null query and controller.
		getSearchResults(getIntent());
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			getSearchResults(intent);
		}
	}
	
	private void getSearchResults(final Intent intent) {
		// Stays null unless the intent is a search that carries an APP_DATA bundle.
		String controller = null;
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			final Bundle data = intent.getBundleExtra(SearchManager.APP_DATA);
			if (data != null) {
				controller = data.getString(IntentExtras.get("controller"));
			}
		}
		
		// A query of "jazz" gives the search_results string, then " - jazz". A null or empty query
		// gives just the search string.
		title = Utils.isEmpty(query) ? 
					getString(R.string.search) : 
					Strings.build(getString(R.string.search_results), " - ", query);
		configActionBar(title);
		
		// Old rows are removed right away so they do not stay visible while the new search loads.
		if (!results.isEmpty()) {
			results.clear();
			listAdapter.setItems(results);
		}
		
		progress.setVisibility(View.VISIBLE);
		
		serviceUrl = confMan.getSearchUrl(query, controller);
		
		final DataAccess da = DataAccess.newInstance();
		// A new object for each call. It is stored before the request starts, so a reply that
		// comes back quickly still matches it.
		final Object token = new Object();
		searchToken = token;
		da.getFreshData(serviceUrl, "SearchResults", this, token);
	}

	@Override
	protected String getShareType() {
		return "";
	}

	@Override
	protected String getBackgroundImageUrl() {
		final ThemeManager tm = ThemeManager.get();
		return tm.getBackgroundUrl(R.string.K_MORE_BG);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final DataRow row = results.get(position);
		
		final String contentGUID = row.getValue(R.string.K_GUID);
		final String dataType = row.getValue(R.string.K_TYPE);
		final String controller = row.getValue(R.string.K_CONTROLLER);
		
		
		// Rows without a controller do nothing when tapped.
		if (!Utils.isEmpty(controller)) {
			final String moroUrl = UrlUtils.buildMoroUrl(controller, categoryId, contentGUID, dataType);
			new LaunchActionHelper(this, moroUrl, "SearchResults").run();
		}
	}
	
	
	@Override
	public void onDataError(final Exception e, final String tag, final Object arg) {
		// An error for an older search is dropped, so it cannot clear results that belong to the
		// current one.
		if (arg != searchToken) return;
		results.clear();
		handler.post(error);
	}

	@Override
	public void onDataReady(final Object data, final String tag, final Object arg) {
		if (arg != searchToken) return;
		final SearchModel searchResults = (SearchModel) data;
		// The list is cleared and refilled in place, so it stays the same object that was passed
		// to setItems.
		results.clear();
		results.addAll(searchResults.getData());
		handler.post(resultsReady);
	}
	
	private Runnable resultsReady = new Runnable() {
		@Override
		public void run() {
			// With no hits the toast is shown, and the list stays empty from the clear in
			// getSearchResults. The spinner is hidden on both paths.
			if (!Utils.isEmpty(results)) {
				getListView();
				listAdapter.setItems(results);
				
				requestAd();
			} else {
				MoroToast.makeText(R.string.no_search_results, 0);
			}
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.no_search_results, 0);
		}
	};
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Adapter teardown runs after the base class's own teardown.
		listAdapter.destroy();
	}
		
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The item is labelled with the info string but uses the search icon and a search click
		// listener.
		final MoroMenuItem menuOption = new MoroMenuItem(
				getString(R.string.info), 
				MenuHelper.getResId("ab_search_icon"), 
				new OnSearchClickListener(this));
		
		menuHelper.addMenuOption(menu, menuOption);		
		return super.onCreateOptionsMenu(menu);
	}
}
