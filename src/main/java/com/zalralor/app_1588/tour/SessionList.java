/*
 * Fragment showing tour dates as an expandable list grouped by long date, with every group
 * expanded once data arrives. The type read from the fragment's extras picks the source. Type 2
 * loads the user's saved event ids from preferences and fetches them through DataAccess; any other
 * type takes rows from the hosting activity's tour model. Both paths fill the shared items map and
 * post dataReady to the handler, which hands the map to the adapter. For type 2 the context menu
 * adds a delete entry that drops the id from preferences, removes the row locally and from the
 * calendar, and tells the server.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractExpandableListFragment;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.util.LinkedHashMap;
import java.util.List;

public class SessionList extends AbstractExpandableListFragment {

	public static final String TAG = SessionList.class.getName();
	private SessionsListAdapter listAdapter;
	private RelativeLayout emptyView;
	/**
	 * Data source selector from the extras; 2 means the user's own events, which also changes the
	 * empty view texts and the context menu.
	 */
	private int type;
	/**
	 * Comma-separated event ids, as stored under the myEvents preference; read in getTours and
	 * rewritten by deleteMyEvent.
	 */
	private String myEventIds;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (extras != null)
			type = extras.getInt(IntentExtras.get("type"));
		listAdapter = new SessionsListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the fragment instance, with its loaded items and adapter, across activity
		// re-creation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = (ExpandableListView) ViewBuilder.expandableListView(getExpandableListView(), listAdapter, this, hasBackgroundImage(), true);
		registerForContextMenu(lv);
		contextMenuEnabled = true;
		commentType = "show";
		detailController = "SessionsDetailViewController";
		setListAdapter(listAdapter);
		getTours();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.expandable_list_empty_view, container, false);
		lv = (ExpandableListView) view.findViewById(android.R.id.list);
        progress = (ProgressView) view.findViewById(R.id.progress_component_large);
        operationRunning(false);
		return view;
	}
	
	protected void getTours() {
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);
		operationRunning(true);
		if (type == 2) {
			// Get Events I'm going to that are stored in myEvents
			myEventIds = prefMan.getString("myEvents", "");
			// No saved ids means nothing to fetch, so the progress indicator stops and the empty
			// view shows directly.
			if (Utils.isEmpty(myEventIds)) {
				operationRunning(false);
				showEmptyView();
			} else {
				serviceUrl = confMan.getMyToursUrl(myEventIds);
				DataAccess.newInstance().getFreshData(serviceUrl, "Sessions", this, null);
			}
		} else {
			// Get Events by type
			List<DataRow> sessions = ((Tour)getActivity()).getTourDataModel().getToursByType(type);
			items.clear();
			items.putAll(((Sessions)getActivity()).getTourDataModel().buildGroupedData(R.string.K_LONGDATE, sessions));
			handler.post(dataReady);
		}
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	/**
	 * Called by DataAccess with a TourModel for the my-tours URL; the map is rebuilt here and the
	 * view work is posted to the handler rather than done directly.
	 */
	@Override
	public void onDataReady(Object data) {
		TourModel tm = (TourModel) data;
		items.clear();
		items.putAll(tm.buildGroupedData(R.string.K_LONGDATE));
		handler.post(dataReady);
	}
	
	/**
	 * Expands every group after setting the adapter, then marks the list initialized so later
	 * loads use the activity's title-bar spinner instead of the large progress view.
	 */
	private Runnable dataReady = new Runnable() {
		public void run() {
			operationRunning(false);
			listAdapter.setItems(items);
			//expand all groups
			for (int i = 0; i < items.size(); i++)
				lv.expandGroup(i);
			initialized = true;
		}
	};
	
	public Runnable error = new Runnable() {
		@Override
		public void run() {
			operationRunning(false);
			showEmptyView();
		}
	};
	
	protected LinkedHashMap<String, List<DataRow>> getData() {
		return items;
	}
	
	/**
	 * Builds the empty view only on its first call, choosing the texts by type at that point;
	 * later calls just make it visible again. The body text is filled in only for type 2.
	 */
	@SuppressWarnings("deprecation")
	private void showEmptyView() {
		if (emptyView == null) {
		    emptyView = (RelativeLayout)view.findViewById(R.id.container);
		    int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
		    
		    TextView emptyTitle = (TextView) view.findViewById(R.id.title);
		    emptyTitle.setTextColor(altColor);
		    if (type == 2)
			    emptyTitle.setText(getString(R.string.empty_my_events_title));
		    else
		    	emptyTitle.setText(getString(R.string.no_results));
		    
		    TextView emptyBody = (TextView) view.findViewById(R.id.body);
		    emptyBody.setTextColor(altColor);
		    if (type == 2) {
		    	emptyBody.setVisibility(View.VISIBLE);
		    	emptyBody.setText(getString(R.string.empty_my_events_body));
		    }

		    ImageView iv = (ImageView) view.findViewById(R.id.icon);
		    iv.setImageResource(R.drawable.ab_calendar_icon_light);
		} 
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean hasBackgroundImage() {
		return ((Tour)getActivity()).hasBackgroundImage();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (type == 2)
			menu.add(Menu.NONE, 5, 5, getString(R.string.delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * The preference update and the server request run on a new thread. The list edit is posted to
	 * the handler so that it runs on the UI thread, using the positions captured when the menu
	 * opened.
	 */
	private void deleteMyEvent(final String itemId, final int groupPosition, final int childPosition) {
		operationRunning(true);
		if (!Utils.isEmpty(myEventIds)) {
			ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					HttpClient httpClient = HttpClient.get();
					// Wrapping the list in commas lets the replace match whole ids only. For ids
					// a,b,c and item b, ",a,b,c," becomes ",a,c,", then "a,c," after dropping the
					// first comma, then "a,c" once the next line trims the trailing one. Removing
					// the only id leaves an empty string.
					String ids = ("," + myEventIds + ",").replace("," + itemId + ",", ",").substring(1);
					myEventIds = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
					prefMan.setString("myEvents", myEventIds);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// remove item from data
							String group = listAdapter.getGroup(groupPosition);
							DataRow dr = items.get(group).remove(childPosition);
							if (items.get(group).size() == 0) // remove group if empty
								items.remove(group);
							// The calendar entry is removed only when the fragment is hosted by
							// Sessions, which supplies the CalendarHelper.
							if (getActivity() instanceof Sessions)
								((Sessions)getActivity()).getCalendarHelper().delete(dr);
							deleteRequestSuccessful.run();
						}
					});
					// Remove attendance on server
					String u = confMan.getToursRemoveGoingUrl(itemId);
					httpClient.makeHttpGetRequestGetString(u);
				}
			}, Strings.build(TAG, "->", "deleteMyEvent")).start();
		}
	}
	
    /**
     * Runs on the UI thread after a local delete: refreshes the adapter, shows the empty view once
     * the last group is gone, and stops the progress indicator.
     */
    private Runnable deleteRequestSuccessful = new Runnable() {
    	public void run() {
    		listAdapter.setItems(items);
    		if (Utils.isEmpty(items))
    			showEmptyView();
    		operationRunning(false);
    		MoroToast.makeText(R.string.event_deleted, Toast.LENGTH_SHORT);
    	}
    };
	
    @SuppressWarnings("deprecation")
	private void operationRunning(boolean running) {
    	if (getActivity() != null && progress != null) {
			if (!running) {
				progress.setVisibility(View.GONE);
				getActivity().setProgressBarIndeterminateVisibility(false);
			} else {
				if (initialized) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				} else {
					progress.setVisibility(View.VISIBLE);
				}
			}
		}
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		showDetail(groupPosition, childPosition);
		return true;
	}
	
	private void showDetail(int groupPosition, int childPosition) {
		String group = listAdapter.getGroup(groupPosition);
		DataRow row = items.get(group).get(childPosition);
		Intent i = new Intent(context, TourDetail.class);
		i.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
		i.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_CITY));
		i.putExtra(IntentExtras.get("initiator"), "Sessions");
		startActivity(i);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!getUserVisibleHint()) return false; // the menu is the shown tab's; each tab's list is asked
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();

		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		if (childPos < 0) return false; // a group's header row: no item
		
		DataRow row = items.get(listAdapter.getGroup(groupPos)).get(childPos);
		String itemId = row.getValue(R.string.K_GUID);
		
		
		// Item id 5 is the delete entry added in onCreateContextMenu for type 2; every other item
		// goes to the shared handler with the row's guid and city.
		switch (item.getItemId()) {
			case 5:
				deleteMyEvent(itemId, groupPos, childPos);
				break;
			default:
				String itemTitle = row.getValue(R.string.K_CITY);
				contextItemAction(item, itemId, itemTitle);
		}
		return false;
	}
	
	protected String getShareType() {
		return "show";
	}

}
