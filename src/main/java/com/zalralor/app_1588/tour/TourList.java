/*
 * Fragment that lists tours of one type, taken from the "type" extra: past, upcoming or the user's
 * saved events. onAttach builds the adapter and onActivityCreated wires the list view. getTours
 * then either takes the list already held by the hosting Tour activity's data model or, for saved
 * events, fetches it from a URL built from comma-separated ids stored in preferences. Both paths
 * end in toursReady, posted to the handler, which hands tours to the adapter and marks the
 * fragment initialized. Saved events can also be deleted from a context menu, which calls the
 * server on a background thread and then updates preferences, the list and the calendar.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class TourList extends AbstractListFragment {
	
	public static final String TAG = TourList.class.getName();

	/**
	 * The adapter shows this list, and positions from clicks and context menus index into it; it
	 * is replaced wholesale on each load.
	 */
	private List<DataRow> tours = new ArrayList<DataRow>();
	
    private TourListAdapter listAdapter;
	
	private int type;
	private String myEventIds;
	private RelativeLayout emptyView;

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	// Without extras type stays 0, which is TourModel.TOUR_TYPE_PAST.
    	if (extras != null)
    		type = extras.getInt(IntentExtras.get("type"));
    	
    	listAdapter = new TourListAdapter(getActivity());
        listAdapter.setListHasBackground(hasBackgroundImage());

        listAdapter.setBitmapManager(((Tour) activity).getBitmapManager());
        setListAdapter(listAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Retaining the instance keeps fields such as tours, type and myEventIds across
    	// configuration changes.
    	setRetainInstance(true);
    	super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = ViewBuilder.listView(getListView(), listAdapter, this, this.hasBackgroundImage(), true);
        registerForContextMenu(lv);
        contextMenuEnabled = true;

        detailController = "TourBusDetailViewController";
        commentType = "show";
        
        getTours();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.list_empty_view, container, false);
    	progress = (ProgressView) view.findViewById(R.id.progress_component_large);
    	
        operationRunning(false);
        
        return view;
    }
    
    @Override
    public void onPause() {
    	// Cancels image loads on the same BitmapManager the adapter was given in onAttach, so rows
    	// stop loading while paused.
    	super.onPause();
    	((Tour) getActivity()).getBitmapManager().cancelAllTasks();
    }

    protected void getTours() {
    	if (emptyView != null)
    		emptyView.setVisibility(View.GONE);
    	
    	if (type == TourModel.TOUR_TYPE_MY_EVENTS) { // My Events
    		myEventIds = prefMan.getString("myEvents", "");
    		// An empty preference means no saved events, so the empty view is shown without any
    		// request and the progress indicator is not turned on.
    		if (!Utils.isEmpty(myEventIds)) {
    			operationRunning(true);
        		serviceUrl = confMan.getMyToursUrl(myEventIds);
                DataAccess.newInstance().getFreshData(serviceUrl, "Tour", this, null);
    		}
    		else
    			showEmptyView();
    	}
    	else {	// Upcoming or Past Events
    		// Past and upcoming lists are already parsed by the activity's model, so they are
    		// posted straight to toursReady; the list returned may be null when the model has no
    		// rows of that kind.
    		tours = ((Tour) getActivity()).getTourDataModel().getToursByType(type);
            handler.post(toursReady);
    	}
    }
    
    protected List<DataRow> getData() {
    	return tours;
    }
    
    @Override
    public void onDataReady(Object data) {
    	
    	// The saved-events fetch started in getTours delivers a TourModel here, and its full row
    	// list replaces tours.
    	TourModel dataModel = (TourModel) data;

    	tours = dataModel.getData();

    	handler.post(toursReady);
    }
    
    @Override
    public void onDataError(Exception e) {
        handler.post(hideProgress);
    }
    
    private Runnable toursReady = new Runnable() {
        public void run() {
            operationRunning(false);
            listAdapter.setItems(tours);
            // Once initialized is set, operationRunning uses the action bar spinner for later
            // operations instead of the large in-list progress view.
            initialized = true;
        }
    };
    
	private void showTourDetail(int position) {
		
		DataRow row = this.tours.get(position);
		
		Intent intent = new Intent(context, TourDetail.class);
		intent.putExtra(IntentExtras.get("title"), title);
		intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("initiator"), "Tour");
		
		startActivity(intent);
		
	}
	
	private void showEmptyView() {
		
		// The empty view's texts, colour and icon are set up once on first use; later calls only
		// make it visible again.
		if(emptyView == null){
			
			emptyView =  (RelativeLayout) view.findViewById(R.id.container);
			
			int color =  ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(getString(R.string.empty_my_events_title));
			title.setTextColor(color);
			
			TextView body = (TextView) view.findViewById(R.id.body);
			body.setText(getString(R.string.empty_my_events_body));
			body.setTextColor(color);
			
	    	ImageView icon  = (ImageView) view.findViewById(R.id.icon);
    		icon.setImageResource(R.drawable.ab_calendar_icon_light);
    		
		}
		
    	emptyView.setVisibility(View.VISIBLE);
	}
    
	@Override
	public boolean hasBackgroundImage() {
		return ((Tour) getActivity()).hasBackgroundImage();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		// The delete entry, item id 5, is added only for saved events; onContextItemSelected
		// treats id 5 as delete and every other id as a share action.
		if (type == TourModel.TOUR_TYPE_MY_EVENTS)
    		menu.add(0, 5, 5, getString(R.string.delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!getUserVisibleHint()) return false; // the menu is the shown tab's; each tab's list is asked
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final DataRow row = tours.get(menuInfo.position);
		final String itemId = row.getValue(R.string.K_GUID);
		
		switch (item.getItemId()) {
		case 5:
			deleteMyEvent(itemId, menuInfo.position);
		break;
		default:
			// The share title starts with the city and then adds ", state", " - venue" and " -
			// date" in that order, each part only when its value is non-empty.
			String shareTitle = row.getValue(R.string.K_CITY);
			
			String state = row.getValue(R.string.K_STATE);
			if (!Utils.isEmpty(state))
				shareTitle = Strings.build(shareTitle, ",", " ", state);
			
			String venue = row.getValue(R.string.K_VENUE);
			if (!Utils.isEmpty(venue))
				shareTitle = Strings.build(shareTitle, " ", "-", " ", venue);
			
			String date = row.getValue(R.string.K_LONGDATE);
			if (!Utils.isEmpty(date))
				shareTitle = Strings.build(shareTitle, " ", "-", " ", date);

			
			contextItemAction(item, itemId, shareTitle);
		}
		return false;
    }
	
	private void deleteMyEvent (final String itemId, final int position) {
		
		Log.i(TAG, "********** Delete My Event: itemID: " + itemId + " position: " + position + " type: " + type);
		
		operationRunning(true);
		
		if(!Utils.isEmpty(myEventIds))
		ThreadFactory.newThread(new Runnable() {
			
			@Override
			public void run() {
				HttpClient httpClient = HttpClient.get();
                // The server answers the string "1" on success; any other response, or null, only
                // shows an error toast and leaves the ids and list untouched.
                String response = httpClient.makeHttpGetRequestGetString(confMan.getToursRemoveGoingUrl(itemId));
                if (response != null && response.equals("1")) {
                    // Wrapping the list in commas makes the id match only a whole entry, not part
                    // of another id. For "a,b,c" and itemId "b", ",a,b,c," becomes ",a,c,", then
                    // "a,c," and finally "a,c"; a lone "b" ends as an empty string.
                    String ids = ("," + myEventIds + ",").replace("," + itemId + ",", ",").substring(1);
                    myEventIds = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
                    prefMan.setString("myEvents", myEventIds);
                    if (getActivity() instanceof Tour)
                    	((Tour) getActivity()).updateEventIds();

                    // List and calendar changes run through the handler after the preference is
                    // saved. The position used is the one captured when the menu item was chosen.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DataRow item = tours.remove(position);
                            if (getActivity() instanceof Tour)
                                ((Tour) getActivity()).getCalendarHelper().delete(item);
                            deleteRequestSuccessful.run();
                        }
                    });
                }else{
                	MoroToast.makeText(R.string.error_try_again, 0);
                }
			}
		}, Strings.build(TAG, "->", "deleteMyEvent")).start();
		
	}
	
	private Runnable deleteRequestSuccessful = new Runnable() {
        public void run() {
        	listAdapter.setItems(tours);
            if (Utils.isEmpty(tours))
				showEmptyView();
            
            operationRunning(false);
			MoroToast.makeText(R.string.event_deleted, 0);
        }
    };
    
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		showTourDetail(position);
	}
	
	private void operationRunning (boolean isRunning) {
		// Returns early when the fragment is detached or the activity is finishing, since both
		// branches touch the activity.
		if (getActivity() == null || getActivity().isFinishing()) return;
		if (!isRunning) {
			progress.setVisibility(View.GONE);
			getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
		}
		else {
			if (initialized)
				getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
			else
				progress.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected String getShareType() {
		return "show";
	}

}
