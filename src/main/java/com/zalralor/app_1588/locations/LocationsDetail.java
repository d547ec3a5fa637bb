/*
 * Shows one location's detail screen: a header image, the location name as the title, and tabs for
 * the info fragment and, optionally, comments. onCreate shows any inherited image and fetches the
 * detail for itemId. onDataReady keeps the first row of the returned model and posts
 * locationReady. locationReady refreshes the image, title and share listener, then builds the
 * tabs. LocationsInfo reads the loaded row through getDataItem.
 */
package com.zalralor.app_1588.locations;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDetailActivity;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

public class LocationsDetail extends AbstractDetailActivity {
	public static final String TAG = LocationsDetail.class.getName();
	
	/**
	 * This is the position passed to createCommentsTab; the info tab always takes position 0.
	 */
	private final int COMMENT_TAB = 1;
	private DataRow item;

	public LocationsDetail() {
		controller = "LocationsDetailViewController";
		commentType = "locations";
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		borderedAvatar = (ThreadedImageView) findViewById(R.id.header_image);
		initAvatar();
		
		getDetail();
	}
	
	protected void getDetail(){
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getLocationsDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, "LocationsDetail", this);
	}

	/**
	 * The adapter's tabs are cleared first, so a second call does not duplicate them. The comments
	 * tab is added only when Debug.SOCIAL_ENABLED is set.
	 */
	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		mTabsAdapter.clearTabs();
			
		Bundle args = new Bundle();
		TabView tabView = new TabView(this);
		String caption = getString(R.string.info);
		tabView.init(caption);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
		mTabsAdapter.addTab(tabSpec, LocationsInfo.class, args);
		
		if (Debug.SOCIAL_ENABLED) {
			createCommentsTab(COMMENT_TAB);
		}
		
		mTabHost.setCurrentTab(0);
	}
	
	
	/**
	 * Decides whether and how to show the header image. An empty imageUrl or "0" returns early and
	 * leaves the view as it is. In landscape the image shows only when the device height exceeds
	 * 600, cropped to fill; in portrait it always shows, stretched with FIT_XY. For example, a
	 * landscape device 480 high hides the header.
	 */
	private void initAvatar() {
		if (Utils.isEmpty(imageUrl) || imageUrl.equals("0")) return;
		
		borderedAvatar.removeAllViews();
		
		//Is the header image to be shown?
		int height = Utils.getDeviceHeight();
		boolean show = true;
		if (Utils.isLandscapeMode()) {
			show = false;
			if (height > 600) {
				show = true;
				borderedAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		} else {
			borderedAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		if (show) {
			borderedAvatar.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(.28f));
			borderedAvatar.setImageUrl(imageUrl);
			borderedAvatar.setVisibility(View.VISIBLE);
		} else {
			borderedAvatar.setVisibility(View.GONE);
		}
	}
	
	DataRow getDataItem() {
		return item;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_LOCATIONS_BG);
	}
	
	
	@Override
	public void onDataReady(Object data) {
		LocationsModel model = (LocationsModel)data;
		// Only the first row of the returned model is used.
		item = model.getFirst();
		handler.post(locationReady);
	}
	
	private Runnable locationReady = new Runnable() {
		public void run() {
			// The image URL now comes from the loaded row, replacing the inherited value before
			// the header is re-evaluated.
			imageUrl = item.getValue(R.string.K_IMGURL);
			initAvatar();
			String name = item.getValue(R.string.K_NAME);
			String address = item.getValue(R.string.K_ADDRESS);
			String city = item.getValue(R.string.K_CITY);
			String state = item.getValue(R.string.K_STATE);
			String country = item.getValue(R.string.K_COUNTRY);
			String postal_code = item.getValue(R.string.K_POSTAL_CODE);
			StringBuffer locationBody = new StringBuffer(address.trim()).append("\n");
			locationBody.append(city);
			if (!Utils.isEmpty(state)) {
				locationBody.append(", ").append(state).append("  ");
			}
			locationBody.append(postal_code);
			if (!Utils.isEmpty(country)) {
				locationBody.append("\n").append(country);
			}
			getSupportActionBar().setTitle(name);
			
			shareClickListener.setShareTitle(name);
			shareClickListener.setContactItem(item);
			
			// The tabs are built only after item is set, so the info fragment that reads
			// getDataItem gets the loaded row.
			createTabs();
			progress.setVisibility(View.GONE);
			
		}
	};
	
	@Override
	protected void handleConfigurationChange() {
		// After a configuration change such as rotation, the header's visibility and scale type
		// are re-evaluated.
		initAvatar();
	}
	
	@Override
	protected String getShareType(){
		return "location";
	}
}
