/*
 * Hosts a tabbed screen of locations, with a map tab when the map library is present and always a
 * list tab. onCreate picks the starting tab and calls getLocations, which starts an asynchronous
 * fetch with this activity as the callback. onDataReady stores the model and posts locationsReady,
 * which rebuilds the tabs and tells whichever child activity was recorded through
 * setActiveSubActivity to reload. The action-bar filter opens a dialog whose OK button stores
 * searchVal and calls filterLocations. filterLocations filters the already loaded model and reruns
 * the same ready path without fetching again.
 */
package com.zalralor.app_1588.locations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractTabActivityII;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;

import java.util.List;

public class Locations extends AbstractTabActivityII {
	
	public static final String TAG = Locations.class.getName();
	/**
	 * This id is passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_LOCATION_FILTER = 0;
	
	private EditText searchLocationTxt;
	private String searchVal;
	private ProgressView progress;
	private LocationsModel locationsModel;
	/**
	 * This field is only used for instanceof checks, to clear the map or to trigger a reload, and
	 * onDestroy clears it.
	 */
	private Activity activeSubActivity;
	
	/**
	 * This is the index of the tab to select after a rebuild. With the map library, 0 is the map
	 * tab and 1 is the list tab; without it, the list tab is the only tab, at 0.
	 */
	private int currentTab = 0;
	private boolean tabsInitialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		
		String viewMode = confMan.getValue(R.string.K_LOCATION_VIEW_DEFAULT);
		// Index 1 is chosen only when the map tab exists, because without it the list tab sits at
		// index 0 and there is no tab at index 1.
		if (viewMode.equals("list") && LocationHelper.hasMapLibrary()) 
			currentTab = 1;
		
		getLocations();
		
	}

	/**
	 * Rebuilds every tab from scratch each time locations arrive or are filtered. When there is no
	 * map library, the tab widget is hidden so the list tab shows alone. The method ends by
	 * selecting the tab held in currentTab.
	 */
	private void createTabs() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		if (LocationHelper.hasMapLibrary()) {
			ViewBuilder.tabView(mTabHost.getTabWidget());
			Intent intent = new Intent( context, LocationsMap.class );
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			TabView tabView = new TabView(this);
			String caption = getString(R.string.map);
			tabView.init(caption);
			mTabHost.addTab(mTabHost.newTabSpec(caption)
					.setIndicator(tabView)
					.setContent(intent));
		} else {
			mTabHost.getTabWidget().setVisibility(View.GONE);
		}
		
		Intent intent = new Intent( context, LocationsList.class );
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		TabView tabView = new TabView(this);
		String caption = getString(R.string.list);
		tabView.init(caption);
		mTabHost.addTab(mTabHost.newTabSpec(caption)
				.setIndicator(tabView)
				.setContent(intent));
		
		mTabHost.setCurrentTab(currentTab);
		
		// From now on locationsReady reads the tab the user has on screen before rebuilding,
		// instead of using the value chosen in onCreate.
		tabsInitialized = true;
		
	}
	
			
	/**
	 * Shows progress, clears any markers in an active map child, and requests locations for
	 * categoryId. The result comes back through onDataReady, or through onDataError if the request
	 * fails.
	 */
	private void getLocations() {
		progress.setVisibility(View.VISIBLE);
		if (activeSubActivity instanceof LocationsMap){
			((LocationsMap) activeSubActivity).clearMap();
		}
		serviceUrl = confMan.getLocationsUrl(null, null, categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Locations", this);
	}
	
	private void filterLocations() {
		// Before the first data arrives there is nothing to filter, so the call is a no-op.
		if (locationsModel == null) {
			return;
		}
		locationsModel.filterLocations(searchVal);
		// Reuses the ready path, so the tabs are rebuilt and the active child reloads the filtered
		// rows.
		handler.post(locationsReady);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_LOCATIONS_BG);
	}
	
	public List<DataRow> getLocationsList() {
		return locationsModel.getData();
	}
	

	/**
	 * The UI work is posted through the handler instead of being done inline in the callback.
	 */
	public void onDataReady(Object data) {
		locationsModel = (LocationsModel)data;
		handler.post(locationsReady);
	}
	
	private final Runnable locationsReady = new Runnable() {
		public void run() {
			// This keeps the user's tab selection across the rebuild; on the first pass,
			// currentTab keeps the value set in onCreate.
			if (tabsInitialized){
				currentTab = mTabHost.getCurrentTab();
			}
			createTabs();
			// reload the locations in the active tab
			if (activeSubActivity instanceof LocationsMap){
				((LocationsMap) activeSubActivity).getLocations();
			} else if (activeSubActivity instanceof LocationsList){
				((LocationsList) activeSubActivity).getLocations();
			}
			progress.setVisibility(View.GONE);
		}
	};

	public void setActiveSubActivity(Activity activity) {
		activeSubActivity = activity;
	}
	
	/////// ActionBar Stuff
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The filter action uses the info string as its title, and clicking it opens the filter
		// dialog.
		MoroMenuItem item = new MoroMenuItem(getString(R.string.info), MenuHelper.getResId("ab_filter_icon"), new OnFilterClickListener());
		menuHelper.addMenuOption(menu, item);
		return super.onCreateOptionsMenu(menu);
	}
	
	////// Error
	public void onDataError(Exception e) {
		// On failure only the progress view is hidden; no tabs are built.
		handler.post(error);
	}
	
	private final Runnable error = new Runnable() {

		public void run() {
			progress.setVisibility(View.GONE);
		}
		
	};
	///// Search Dialog
	
	private class OnFilterClickListener extends MoroActionListener{

		public OnFilterClickListener() {
			super(Locations.this);
		}

		public void execute() {
			showDialog(DIALOG_LOCATION_FILTER);
		}
		
	}
	
	/**
	 * Builds the filter dialog, prefilled with the previous searchVal. Both buttons call
	 * removeDialog, so the next showDialog runs this method again and re-reads searchVal. Any id
	 * other than DIALOG_LOCATION_FILTER returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog searchDialog = null;
		
        LayoutInflater factory = LayoutInflater.from(this);
        switch (id) {
            case DIALOG_LOCATION_FILTER: {
            	View searchLocationtView = factory.inflate(R.layout.search_location, null);
                searchLocationTxt = (EditText) searchLocationtView.findViewById(R.id.location_text);
                if (searchVal != null){
                	searchLocationTxt.setText(searchVal);
                }
                ImageView clearBtn = (ImageView) searchLocationtView.findViewById(R.id.clear_btn);
                clearBtn.setClickable(true);
                clearBtn.setOnClickListener(new View.OnClickListener(){
                	public void onClick(View v) {
                		searchLocationTxt.setText("");
                	}
                });
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int p_id) {
                    	// The input is trimmed, so for example "  cafe " is stored as "cafe"; an
                    	// empty entry is stored as an empty string and passed to the filter.
                    	searchVal = searchLocationTxt.getText().toString().trim();
                    	searchLocationTxt.setText("");
                        filterLocations();
                        removeDialog(DIALOG_LOCATION_FILTER);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int p_id) {
                		searchLocationTxt.setText("");
                        removeDialog(DIALOG_LOCATION_FILTER);
                    }
                });
                searchDialog = dialogBuilder.create();
                searchDialog.setTitle(R.string.filter_locations);
                searchDialog.setView(searchLocationtView);
                final AlertDialog dialog = searchDialog;
                searchLocationTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        			public void onFocusChange(View v, boolean hasFocus) {
        				if(hasFocus) {
        				    // Once the text field gains focus, the soft keyboard is kept visible
        				    // for the dialog window.
        				    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        				}
        			}
        		});
                break;
            }
            default:
            break;
        }
        
        return searchDialog;
    }

	@Override
	protected void onDestroy() {
		// The reference to the child activity is dropped before the activity is torn down.
		activeSubActivity = null; 
		super.onDestroy();
	}

}
