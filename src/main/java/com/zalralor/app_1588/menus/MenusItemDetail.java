/*
 * Shows one menu item in a tabbed detail view. The constructor prepares itemReady and sets the
 * controller and comment type. onCreate sets up the layout, background and tab host, then
 * getDetail requests the item by itemId. onDataReady keeps the first row in item and posts
 * itemReady, which fills the header, builds the tabs, passes share data and hides the spinner. The
 * Info tab's fragment reads item through getDataItem, so tabs are only built once item is set.
 */
package com.zalralor.app_1588.menus;

import android.os.Bundle;
import android.view.View;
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

/**
 * Displays the info for a menu item
 */
public class MenusItemDetail extends AbstractDetailActivity {

	public static final String TAG = MenusItemDetail.class.getName();

	private Runnable itemReady;
	
	private final int COMMENT_TAB = 1;

	private MenusItemModel dataModel;

	private DataRow item;

	public MenusItemDetail() {
		// Built in the constructor and posted by onDataReady, so item is already set when it runs.
		itemReady = new Runnable() {
			@Override
			public void run() {
				title = item.getValue(R.string.K_NAME);
				imageUrl = item.getValue(R.string.K_FULLSIZE);
				
				// The header image appears only when a full-size URL exists; otherwise it keeps
				// its layout visibility.
				if (!Utils.isEmpty(imageUrl)) {
					ThreadedImageView headerImg = (ThreadedImageView) findViewById(R.id.header_image);
					headerImg.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(.28f));
					headerImg.setImageUrl(imageUrl);
					headerImg.setVisibility(View.VISIBLE);
				}
				
				// Tabs are created only here, after item is set, because MenusItemInfo reads item
				// when it attaches.
				createTabs();
				shareClickListener.setContactItem(item);
				shareClickListener.setShareTitle(title);
				progress.setVisibility(View.GONE);
			}
		};

		controller    = "MenusDetailViewController";
		commentType   = "menus";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_detail_view);
		configActionBar();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();

		progress = (ProgressView) findViewById(R.id.progress_component_large);

		getDetail();
	}

	@Override
	protected void getDetail() {
		progress.setVisibility(View.VISIBLE);

		serviceUrl = confMan.getMenusUrl(Menus.ACTION_ITEM, itemId);

		DataAccess.newInstance().getData(serviceUrl, "MenusItemDetail", this);
	}

    /**
     * Accessor for MenusItemInfo; it returns null until onDataReady has run.
     */
    DataRow getDataItem(){
        return item;
    }

    @Override
    public void onDataReady(Object data) {
        dataModel = (MenusItemModel) data;
        // Only the first row of the model is used.
        item = dataModel.getFirst();
        handler.post(itemReady);
    }

	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		// Existing tabs are cleared first, so building the tabs again does not duplicate them.
		mTabsAdapter.clearTabs();
		Bundle args = new Bundle();

		TabView tabView = new TabView(this);
		String caption = getString(R.string.info);
		tabView.init(caption);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);

		mTabsAdapter.addTab(tabSpec, MenusItemInfo.class, args);
		
		// The comments tab goes at index 1, after Info, and only when Debug.SOCIAL_ENABLED is set.
		if (Debug.SOCIAL_ENABLED)
			createCommentsTab(COMMENT_TAB);

		mTabHost.setCurrentTab(0);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MENUS_BG); 
	}

	@Override
	protected String getShareType() {
		return "menu";
	}

}
