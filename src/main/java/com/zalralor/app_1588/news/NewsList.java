/*
 * A list fragment that shows one category of news or tweets, read from the NewsModel held by the
 * hosting News activity. onAttach reads the category from the extras and picks a Twitter or news
 * adapter. onActivityCreated fills that adapter through refreshData and then adds the optional
 * featured-image header and the "more" footer in createList. Pressing "more" raises currPage and
 * asks the activity for that page, and refreshData is called again to show the result. The
 * moreRequested flag lets the error runnable undo that page step when loading fails.
 */
package com.zalralor.app_1588.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.news.NewsModel.NewsTypes;
import com.zalralor.app_1588.news.NewsModel.TwitterTypes;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsList extends AbstractListFragment {
	public final static String TAG = News.class.getName();

	private NewsTypes newsType;
	private TwitterTypes twitterType;
	private String featuredUrl;
	private int rowsCount = 0;
	private int pageCount = 0;
	private boolean moreRequested = false;
	private List<DataRow> items = new ArrayList<DataRow>();

	private AbstractListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes, so items, listAdapter and the
		// paging fields survive rotation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		contextMenuEnabled = true;

		newsType = (NewsTypes) extras.getSerializable(IntentExtras.get("newsType"));
		if (newsType == NewsTypes.twitter) {
			twitterType = (TwitterTypes) extras.getSerializable(IntentExtras.get("twitterType"));
			// A Twitter list opened without a twitterType shows all tweets.
			if (twitterType == null) {
				twitterType = TwitterTypes.all;
			}
			commentType = twitterType.toString();
			detailController = "TwitterDetailViewController";
			listAdapter = new TwitterListAdapter(getActivity());
		} else {
			commentType = newsType.toString();
			detailController = "NewsDetailViewController";
			listAdapter = new NewsListAdapter(getActivity(), this);
		}
	// The host activity must be a News; this cast and the others in this class rely on it.
	listAdapter.setListHasBackground(hasBackgroundImage());
	listAdapter.setBitmapManager(((News)getActivity()).getBitmapManager());
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds footerView before the base view exists, so createList can attach it later.
		createMoreFooter();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onMorePressed() {
		operationRunning(true);
		// Marks the page step below, so the error runnable knows currPage was raised and must be
		// lowered again.
		moreRequested = true;
		((News)getActivity()).getNews(false, ++currPage);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = getListView();
		lv.setOnScrollListener(this);
		registerForContextMenu(lv);
		// refreshData must run before createList, because createList's hasFeatured test reads the
		// featuredUrl that refreshData sets.
		refreshData();
		createList();
	}

	void refreshData() {
		moreRequested = false;
		NewsModel model = ((News)getActivity()).getNewsModel();
		featuredUrl = model.getFeaturedImageUrl();
		// Rebuilt from the model on each call; the adapter's setItems appends these rows to what
		// it already holds unless currPage is 1.
		items.clear();
		if (newsType == NewsTypes.twitter) {
			items.addAll(model.getTwitterNews(twitterType));
		} else {
			items.addAll(model.getNews(newsType));
		}
		if (newsType == NewsTypes.twitter) {
			((TwitterListAdapter)listAdapter).setItems(items, currPage);
		} else {
			((NewsListAdapter)listAdapter).setItems(items, currPage);
		}
		rowsCount = model.getNewsCount(newsType);
		// Assumes 50 rows per page: 120 rows gives 120/50 + 1 = 3 pages, and 0 rows gives 1 page,
		// which hides the button.
		pageCount = (rowsCount / 50) + 1;
		// Shows "more" only when there are several pages, the last one isn't loaded yet, the
		// adapter holds under 1000 rows and the network is up. Example: 120 rows with currPage 2
		// shows it, while currPage 3 hides it.
		boolean showMore = 
				(pageCount != 1 &&
				currPage != pageCount &&
				listAdapter.getCount() < 1000) &
				Utils.isNetworkUp();
		showMoreButton(showMore);
		operationRunning(false);
		// After the first fill, operationRunning stops toggling the full-screen progress view and
		// relies on the activity's refresh indicator.
		initialized = true;
	}

	@Override
	public void onDataError(Exception e) {
		// The rollback is posted to the handler instead of being run directly, so the view changes
		// run on that handler's thread.
		handler.post(error);
	}
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// Undoes the increment from onMorePressed, so the next press asks for the same page
			// again.
			if (moreRequested) {
				currPage--;
				moreRequested = false;
			}
			operationRunning(false);
		}
	};

	private void createList() {
		if(hasFeatured()) {
			LinearLayout headerView = new LinearLayout(getActivity());
			ThreadedImageView img = new ThreadedImageView(getActivity());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The header image fills the width at a fixed height of 170.
			img.initFillHorizontal(null, null, 170);
			headerView.addView(img);
			img.setImageUrl(featuredUrl);
			// The header takes list position 0, so onContextItemSelected and the adapter's
			// onItemClick shift positions down by one when it is present.
			lv.addHeaderView(headerView, null, true);
		}
		lv.addFooterView(footerView, null, true);
		lv.setFooterDividersEnabled(false);
		ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), true);
	}

	private void operationRunning(boolean running) {
		((News)getActivity()).setRefreshProgressVisibility(running);
		if (!initialized) {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
		// Disabling "more" while loading stops a second press from raising currPage again before
		// the first page arrives.
		more.setEnabled(!running ? true : false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!getUserVisibleHint()) return false; // the menu is the shown tab's; each tab's list is asked
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index = hasFeatured() ? info.position - 1 : info.position;
		// Ignores positions that are not rows, such as the footer, or -1 when the header itself is
		// long-pressed.
		if (index < 0 || index >= items.size()) return false;
		DataRow row = items.get(index);
		String itemId = row.getValue(R.string.K_GUID);
		String itemTitle = row.getValue(R.string.K_TITLE);
		contextItemAction(item, itemId, itemTitle);
		return false;
	}

	@Override
	public boolean hasBackgroundImage() {
		return ((News)getActivity()).hasBackgroundImage();
	}

	boolean hasFeatured() {
		return (!Utils.isEmpty(featuredUrl));
	}

	String getTitleString() {
		// The adapter passes this as the title extra of the detail screen.
		return title;
	}

	@Override
	protected String getShareType() {
		return "news";
	}

}
