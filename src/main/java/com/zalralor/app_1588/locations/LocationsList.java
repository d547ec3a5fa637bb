/*
 * Shows the parent Locations activity's list of locations as a list screen hosted inside that
 * parent. onCreate builds the adapter and list view. getLocations then reads the list from the
 * parent and posts either a callback that fills the adapter or one that shows a no-data toast.
 * Long-press context actions pass each row's id and name to the inherited actions.
 */
package com.zalralor.app_1588.locations;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class LocationsList extends AbstractListActivity {
    public static final String TAG = LocationsList.class.getName();
    private List<DataRow> locations = new ArrayList<DataRow>();
    private LocationsListAdapter listAdapter;
    private Locations parent;

    private Runnable empty = new Runnable() {
        @Override
        public void run() {
            MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
        }
    };
    private Runnable locationsReady = new Runnable() {
        @Override
        public void run() {
            // Sets initialized and requests an ad only after the adapter has been handed the rows.
            listAdapter.setItems(locations);
            initialized = true;
            requestAd();
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		// parent must be set before hasBackgroundImage is called just below, since that call reads
		// it.
		parent = (Locations) getParent();
        listAdapter = new LocationsListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
        ListView lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
        registerForContextMenu(lv);
		contextMenuEnabled = true;
        detailController = "LocationsDetailViewController";
        commentType = "locations";
        
		initAdNetwork();
		
		getLocations();
	}
	
	public void getLocations() {
		Locations parent = (Locations) getParent();
		locations = parent.getLocationsList();
		// Both outcomes are posted to the handler, so they run after onCreate returns rather than
		// inline, with listAdapter already built.
		if (!locations.isEmpty()) {
			handler.post(locationsReady);
		} else {
			handler.post(empty);
		}
	}
	
	@Override
   	protected void onResume() {
   		parent.setActiveSubActivity(this);
   		super.onResume();
	}
	
	@Override
	public boolean hasBackgroundImage() {
		return parent.hasBackgroundImage();
	}

	@Override
	protected String getShareType() {
		return "location";
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The menu position indexes the same list the adapter was given, so the id and name match
		// the pressed row.
		DataRow row = locations.get(info.position);
		String itemId = row.getValue(R.string.K_ID);
        String itemTitle = row.getValue(R.string.K_NAME);
        contextItemAction(item, itemId, itemTitle);
		return false;
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        listAdapter.destroy();
	}
}
