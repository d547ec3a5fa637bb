/*
 * Lists nearby check-in venues for one service type and opens a detail screen for the one tapped.
 * onCreate picks the service type, builds the adapter and calls getVenues. With a recent location,
 * getVenues posts the coordinates and token on a worker thread, and the parsed VenuesModel reaches
 * onDataReady, which posts venuesReady to sort by name and fill the list. Without a location it
 * shows the empty view and registers venuesListener, which calls getVenues again on the next fix.
 * Failures go through onDataError to the error runnable, which retries a few times before showing
 * the empty view.
 */
package com.zalralor.app_1588.locations;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.LocationAdapter;
import com.zalralor.events.MoroLocationListener;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Venues activity.
 *
 */
public class Venues extends AbstractListActivityII implements AdapterView.OnItemClickListener {
    /** The Constant TAG. */
	public static final String TAG = Venues.class.getName();

	private VenuesModel dataModel;
	private VenuesListAdapter listAdapter;
	/**
	 * Default service type, replaced only by a non-empty "type" intent extra; it picks which
	 * stored token is sent and is forwarded to VenuesDetail.
	 */
	private String serviceType = "foursquare";
	private RelativeLayout progress;
	/**
	 * Stays null until showEmptyView first runs, which is why getVenues checks it before hiding
	 * it.
	 */
	private RelativeLayout emptyView;
	/**
	 * Counts retries made by the error runnable: failures one to three raise it from 0 to 3 and
	 * each schedules a retry, and a fourth failure sees 3 and gives up.
	 */
	private int numAttempts = 0;
	
	/**
	 * Replaced as a whole by onDataReady and sorted in place before it reaches the adapter, so
	 * showVenueDetail takes a clicked position as an index into this list.
	 */
	private List<DataRow> venues = new ArrayList<DataRow>();

	/** The venues listener. */
	private MoroLocationListener venuesListener = new LocationAdapter(getClass().getSimpleName()) {
		
		// Called while the listener is registered; getVenues then unregisters it once a location
		// is available, so one fix leads to one request.
		@Override
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			getVenues();
		}
	};

	/** The venues ready. */
	private Runnable venuesReady = new Runnable() {
		
		public void run() {
			// DataRow ordering uses its compare key, so each row is keyed on the name before
			// sorting to get an alphabetical list.
			for(DataRow venue : venues){
				venue.setCompareKey(Keys.get(R.string.K_NAME));
			}

			Collections.sort(venues);
			
			// Runs on the handler's thread because it updates views, unlike onDataReady, which is
			// called from the worker thread.
			listAdapter.setItems(venues);
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * Instantiates a new venues.
	 */
	public Venues() {
		super();
	}

	/**
	 * On create.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		configActionBar(getString(R.string.venues));
		ViewBuilder.windowBackground(findViewById(R.id.content));
		
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		// An absent or empty extra keeps the "foursquare" default.
		if (extras != null && !Utils.isEmpty(extras.getString(IntentExtras.get("type")))) {
			serviceType = extras.getString(IntentExtras.get("type"));
		}

		listAdapter = new VenuesListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, this, hasBackgroundImage(), true);

		// First request; if no location is known yet this registers the listener instead.
		getVenues();
	}

	/**
	 * Get venues.
	 */
	private void getVenues() {

		// Called from onCreate, from venuesListener and from the delayed retry, so each attempt
		// reads the most recent location again.
		Location location = LocationHelper.getRecentLocation();

		if (location != null) {
			Log.i(TAG, "Retrieving venues from service...  location: " + LocationHelper.latLonString(location));
			
			// Once a location is in hand, further location updates are not needed to trigger this
			// load.
			LocationHelper.removeListener(venuesListener);
			progress.setVisibility(View.VISIBLE);
			
			if(emptyView != null){
				emptyView.setVisibility(View.GONE);
			}

			// Stored in the inherited serviceUrl field, which the worker thread below reads when
			// it posts.
			serviceUrl = confMan.getCheckinLocationsUrl(serviceType, "100");

			final HttpClient httpClient = HttpClient.get();
			final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The username is always empty. The token is chosen case-insensitively by service
			// type: "foursquare" sends the "token" preference, "renren" sends "renren_token", and
			// any other type sends no token.
			params.add(new BasicNameValuePair("username", ""));

			if ("foursquare".equalsIgnoreCase(serviceType)) {
				params.add(new BasicNameValuePair("token", prefMan.getString("token")));
			} else if ("renren".equalsIgnoreCase(serviceType)) {
				params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));
			}

			params.add(new BasicNameValuePair("lat", Double.toString(location.getLatitude())));
			params.add(new BasicNameValuePair("lon", Double.toString(location.getLongitude())));
			params.add(new BasicNameValuePair("service_type", serviceType));

			// The network call and parsing run off the main thread; the thread name is TAG
			// followed by "->getVenues()".
			ThreadFactory.newThread(new Runnable() {
				
				public void run() {

					byte[] bytes = httpClient.postRequestGetBytes(serviceUrl, params);

					// Any exception from building the model is logged and routed to onDataError,
					// which starts the retry path.
					try {
						VenuesModel venuesModel = new VenuesModel(bytes);
						onDataReady(venuesModel);
					} catch (Exception e) {
						Log.e(TAG, "", e);
						onDataError(e);
					}
				}
			}, Strings.build(TAG, "->", "getVenues()")).start();
		} else {
			// No location yet: the empty view and error toast are shown now, and the list loads
			// later when the listener receives a fix.
			Log.w(TAG, "Location is null. Registering a listener for updates.");
			noVenues();
			LocationHelper.addListener(venuesListener);
		}
	}

	/** Retries retrieving the venues after a failure, giving up after three attempts. */
	private Runnable error = new Runnable() {
		
		public void run() {
			if (numAttempts < 3) {
				Log.w(TAG, "Could not retrieve venues. Retrying...");
				numAttempts++;
				// Each retry waits 500 ms and then repeats the whole getVenues flow, including the
				// location check.
				handler.postDelayed(new Runnable() {
					
					public void run() {
						getVenues();
					}
				}, 500);
			} else {
				Log.e(TAG, "Could not retrieve venues. Aborting");
				noVenues();
			}

		}
	};
	
	/** Show the Empty Venues View. */
	private void showEmptyView(){
		// The empty-state views are looked up and styled only on the first call; later calls only
		// make the container visible.
		if(emptyView == null){
			emptyView = (RelativeLayout) findViewById(R.id.container);
			
			final int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			
			TextView emptyTitle = (TextView) findViewById(R.id.title);
			emptyTitle.setTextColor(altColor);
			emptyTitle.setText(getString(R.string.no_results));

			TextView emptyBody = (TextView) findViewById(R.id.body);
			emptyBody.setTextColor(altColor);
			emptyBody.setText(getString(R.string.no_results_found_body_invite));
			
			ImageView emptyIcon = (ImageView) findViewById(R.id.icon);
			emptyIcon.setImageResource(R.drawable.ab_checkin_icon_light);
		}

		emptyView.setVisibility(View.VISIBLE);
	}

	/*  (non-Javadoc)
	 * @see com.zalralor.framework.AbstractListActivityII#getBackgroundImageUrl()
	 */
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_LOCATIONS_BG);
	}

	/** Clean up after we're done. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter.destroy();
		// Unregistering here stops a late location fix from calling getVenues after the activity
		// is gone.
		LocationHelper.removeListener(venuesListener);
	}

	/*  (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		showVenueDetail(position);		
	}

	/*  (non-Javadoc)
	 * @see com.zalralor.framework.AbstractActivityII#onDataError(java.lang.Exception)
	 */
	@Override
	public void onDataError(Exception e) {
		// Called from the worker thread; posting moves the retry decision onto the handler's
		// thread.
		handler.post(error);
	}

	/*  (non-Javadoc)
	 * @see com.zalralor.framework.AbstractListActivityII#onDataReady(java.lang.Object)
	 */
	@Override
	public void onDataReady(Object data) {
		// Called from the worker thread: it stores the model and its rows, then leaves all view
		// work to venuesReady.
		dataModel = (VenuesModel) data;
		venues = dataModel.getData();
		handler.post(venuesReady);
	}

	/**
	 * Show venue detail.
	 * 
	 * @param index
	 *            the index
	 */
	private void showVenueDetail(int index) {
		Intent intent = new Intent(context, VenuesDetail.class);

		// The row travels to VenuesDetail as two parallel string lists, which that screen rebuilds
		// into a DataRow. The casts require the lists DataRow returns to be ArrayLists at runtime.
		DataRow row = venues.get(index);
		List<String> keys = row.getArrayListKeys();
		List<String> vals = row.getArrayListValues();
		intent.putExtra(IntentExtras.get("keys"), (ArrayList<String>) keys);
		intent.putExtra(IntentExtras.get("values"), (ArrayList<String>) vals);
		intent.putExtra(IntentExtras.get("type"), serviceType);

		startActivity(intent);
	}

	/**
	 * Shared by the no-location path and the retries-exhausted path; it stops the spinner, shows
	 * the empty view and shows an error toast.
	 */
	private void noVenues() {
		progress.setVisibility(View.GONE);
		showEmptyView();
		MoroToast.makeText(R.string.error_getting_venues, Toast.LENGTH_SHORT);
	}

	
	@Override
	protected String getShareType() {
		return "";
	}
}
