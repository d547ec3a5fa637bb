/*
 * Shows the list of menu sections, with an optional header image above it. onCreate builds the
 * list with a "menu sections" heading as a header view, then getSections starts an asynchronous
 * request. DataAccess calls back onDataReady or onDataError, and each posts a runnable through
 * handler to update the adapter, header image and progress spinner. The loaded model is kept in
 * sectionDataModel and its header URL in headerUrl, which initAvatar reads again whenever the
 * configuration changes.
 */
package com.zalralor.app_1588.menus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ThreadedImageView;

/**
 * The main Menus Activity<br>
 * Looks up all the menu sections
 */
public class Menus extends AbstractListActivityII {

	public static final String TAG = Menus.class.getName();

	/**
	 * Action names passed to confMan.getMenusUrl; MenusSection uses ACTION_SECTION and
	 * MenusItemDetail uses ACTION_ITEM to build their own request URLs.
	 */
	public static final String ACTION_LIST = "index";
	public static final String ACTION_SECTION = "section";
	public static final String ACTION_ITEM = "itemDetail";

	private MenusListAdapter listAdapter;
	private ThreadedImageView headerImage;
	private RelativeLayout progress;
	private String headerUrl;
	private MenusModel sectionDataModel;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_header_img);
		configActionBar();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		// The overlay is shown only when a background image is in use, placing a semi-transparent
		// drawable over it.
		if (hasBackgroundImage()) {
			ImageView backgroundOverlay = (ImageView) findViewById(R.id.background_image_overlay);
			backgroundOverlay.setVisibility(View.VISIBLE);
			backgroundOverlay.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		headerImage = (ThreadedImageView) findViewById(R.id.image);

		HeaderTextView sectionHeader = new HeaderTextView(this, getString(R.string.menu_sections));
		ListView lv = getListView();
		// The header takes list position 0, which is why MenusListAdapter.onItemClick subtracts
		// one before indexing its items.
		lv.addHeaderView(sectionHeader);
		listAdapter = new MenusListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(lv, listAdapter, null, false, true);

		getSections();
	}

	/**
	 * Shows the spinner and requests the section list for the inherited categoryId under the
	 * "Menus" key; the result arrives later through onDataReady or onDataError.
	 */
	private void getSections() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getMenusUrl(ACTION_LIST, null, categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Menus", this);
	}

	/**
	 * Does nothing while headerUrl is empty or "0". In portrait the image is stretched with
	 * FIT_XY. In landscape it is shown center-cropped only when the device height exceeds 600, and
	 * hidden otherwise.
	 */
	private void initAvatar() {
		if (!Utils.isEmpty(headerUrl) && !headerUrl.equals("0")) {
			headerImage.removeAllViews();

			int deviceHeight = Utils.getDeviceHeight();
			boolean showFullscreen = !Utils.isLandscapeMode();

			boolean showHeader = false;

			if (showFullscreen) {
				headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
				showHeader = true;
			} else if (!showFullscreen && deviceHeight > 600) {
				// just center
				headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				showHeader = true;
			}

			if (showHeader) {
				// Height is 28% of the device height, capped at 400: a height of 1280 gives 358,
				// while 1920 gives 537, which is cut to 400.
				int height = (int) (deviceHeight * .28);
				if (height > 400)
					height = 400;

				headerImage.initFillHorizontal(null, null, height);
				headerImage.setImageUrl(headerUrl);
				headerImage.setVisibility(View.VISIBLE);
			} else {
				headerImage.setVisibility(View.GONE);
			}
		}
	}
/**
 * Returns the Url for the background image
 * @return Url for background image
 */
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MENUS_BG); 
	}

	/**
	 * Re-runs initAvatar on rotation so the scale type, visibility and height follow the new
	 * orientation.
	 */
	@Override
	protected void handleConfigurationChange() {
		initAvatar();
	}

    @Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

    @Override
	public void onDataReady(Object data) {
		// The data must be a MenusModel. It is stored before posting so that sectionsReady can
		// read it.
		sectionDataModel = (MenusModel) data;
		handler.post(sectionsReady);
	}

    /**
     * Runnable for when the data is read
     */
	private Runnable sectionsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(sectionDataModel.getData());
			// headerUrl must be set before initAvatar runs, since initAvatar returns early while
			// it is empty.
			headerUrl = sectionDataModel.getMenuHeader();
			initAvatar();
			progress.setVisibility(View.GONE);
		}
	};

    /**
     * Runnable for when there is an error from the server
     */
	private Runnable error = new Runnable() {
		// Only the spinner is hidden; the list keeps whatever items it had.
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected String getShareType() {
		return "menu";
	}
}
