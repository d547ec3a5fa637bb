/*
 * Shows a list of features for the current category. onCreate builds the list and its adapter,
 * then getFeatures starts a fetch through DataAccess with this activity as the callback.
 * onDataReady copies the parsed FeaturesModel rows into items and posts dataReady to the handler.
 * dataReady hands the rows to the adapter, hides the progress spinner, and either shows the empty
 * view or requests an ad. onDataError posts error instead, which hides the spinner and shows the
 * empty view.
 */
package com.zalralor.app_1588.features;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class Features extends AbstractListActivityII {

	public static final String TAG = Features.class.getName();

	private FeaturesListAdapter listAdapter;

	/**
	 * Filled by onDataReady and read by dataReady; the same list instance is reused for every
	 * load.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();

	private RelativeLayout progress;
	private RelativeLayout emptyView;


	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			showEmptyView();
		}			
	};

	private Runnable dataReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			// An ad is requested only when there is at least one row to show.
			if(Utils.isEmpty(items)) {
				showEmptyView();
			} else {
				requestAd();				
			}
		}			
	};

	
	
	/*
	 * LIFECYCLE 
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		
		configActionBar();
		initAdNetwork();	
		ViewBuilder.windowBackground(findViewById(R.id.content));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		// The adapter must exist before getFeatures runs, because dataReady calls setItems on it.
		listAdapter = new FeaturesListAdapter(this, title);
		listAdapter.setListHasBackground(hasBackgroundImage());

		ListView lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), false);
		lv.setDividerHeight(0);
		
		getFeatures();		
	}

	private void getFeatures() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getFeaturesUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Features", this);		
	}
	
	/**
	 * The empty view's texts, colours and icon are set only on the first call and cached in
	 * emptyView; later calls just make it visible again.
	 */
	private void showEmptyView() {
		if(emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			emptyView.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
			
			int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);

			TextView emptyTitle = (TextView) findViewById(R.id.title);
			emptyTitle.setText(getString(R.string.empty_content_title));
			emptyTitle.setTextColor(altColor);

			TextView emptyBody = (TextView) findViewById(R.id.body);
			emptyBody.setText(getString(R.string.empty_content_body));
			emptyBody.setTextColor(altColor);
			
			((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.icon);	
		}
		emptyView.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's resources after the superclass teardown.
		listAdapter.destroy();
	}	

	/*
	 * CALLBACKS
	 */

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		FeaturesModel model = (FeaturesModel) data;

		// Clearing first means a repeated callback replaces the rows rather than appending to
		// them.
		items.clear();
		items.addAll(model.getData());

		handler.post(dataReady);
	}

}
