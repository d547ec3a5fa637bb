/*
 * Lists in-app purchase items fetched from the in-app purchase URL through DataAccess. onDataReady
 * copies the model's rows into items and posts dataReady to handler, which hands them to the
 * adapter and turns progress off. Tapping a row asks ContentManager whether that product and term
 * are unlocked. An unlocked item launches its purchase URL. A locked one starts
 * InAppPurchasePreview with the preview URL, purchase URL, title, product ID and term as extras.
 */
package com.zalralor.app_1588;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.InAppPurchaseListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: Create a list of in-app purchases.
 */
public class InAppPurchaseList extends AbstractListActivityII {

	/* ********* */
	/* CONSTANTS */

	public static final String TAG = InAppPurchaseList.class.getName();

	/* ************** */
	/* INSTANCE FIELDS */
	private RelativeLayout progress;
	private InAppPurchaseListAdapter listAdapter;
	private InAppPurchaseListModel inAppPurchaseListModel;
	/**
	 * Row positions from clicks index this list, which must match the adapter's rows.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private MediaPlayerLayout mediaPlayer;

	/* ************* */
	/* STATE METHODS */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();

		// The action bar indicator starts hidden, so only the large spinner shows during the first
		// load.
		setProgressBarIndeterminateVisibility(Boolean.FALSE);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		listAdapter = new InAppPurchaseListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listView(getListView(), listAdapter, this);
		registerForContextMenu(lv);

		getListData();
	}

	private void getListData() {
		progressOn(true);

		serviceUrl = confMan.getInAppPurchaseUrl();
		DataAccess.newInstance().getData(serviceUrl, "InAppPurchaseList", this);
	}

	/**
	 * Turning progress off hides both indicators whatever initialized is; turning it on picks one
	 * based on initialized.
	 */
	private void progressOn(boolean on) {
		if (!on) {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		} else {
			if (initialized) {
				setProgressBarIndeterminateVisibility(Boolean.TRUE);
			} else {
				progress.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		// Uses the same background key as the favorites screen.
		return ThemeManager.get().getBackgroundUrl(R.string.K_FAVORITES_BG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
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

	/* ****************** */
	/* *** LISTENERS **** */

	@Override
	public void onDataError(Exception e) {
		// On error only the progress is cleared, so the list keeps its previous rows and
		// initialized is unchanged.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object obj) {
		inAppPurchaseListModel = (InAppPurchaseListModel) obj;
		// items is refilled before dataReady is posted to hand it to the adapter.
		items.clear();
		items.addAll(inAppPurchaseListModel.getData());
		handler.post(dataReady);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		viewItem(position);
	}

	/* ************************* */
	/* *** PRIVATE METHODS ***** */

	private void viewItem(int position) {
		DataRow row = items.get(position);

		String previewUrl = row.getValue(R.string.K_PREVIEW_URL);
		String purchaseUrl = row.getValue(R.string.K_URL);
		String title = row.getValue(R.string.K_TITLE);
		String productId = row.getValue(R.string.K_ANDROID_PRODUCT);
		String term = row.getValue(R.string.K_TERM);

		boolean locked;
		ContentManager lockedMan = ContentManager.newInstance();
		// locked is true exactly when isIapUnlocked returns false, so an item whose product and
		// term are not unlocked opens the preview screen.
		if (!lockedMan.isIapUnlocked(productId, term)) {
			locked = true;
		} else {
			locked = false;
		}

		if (!locked) {
			new LaunchActionHelper(this, purchaseUrl, title).run();
		} else {
			Intent intent = new Intent(context, InAppPurchasePreview.class);
			intent.putExtra(IntentExtras.get("url"), previewUrl);
			intent.putExtra(IntentExtras.get("purchaseUrl"), purchaseUrl);
			intent.putExtra(IntentExtras.get("title"), title);
			intent.putExtra(IntentExtras.get("productId"), productId);
			intent.putExtra(IntentExtras.get("term"), term);
			startActivity(intent);
		}
	}

	/* ***************** */
	/* ** RUNNABLES **** */

	private Runnable dataReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progressOn(false);
			// From here on, progressOn(true) shows the action bar indicator instead of the large
			// spinner.
			initialized = true;
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progressOn(false);
		}
	};
}
