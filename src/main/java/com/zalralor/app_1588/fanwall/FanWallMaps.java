/*
 * Shows fan wall comments as markers on a Google map inside a two-tab host, and opens a reply
 * screen when a marker's info window is tapped. onCreate and onResume call setupMapIfNeeded, which
 * (once Play services are available and the map fragment is found) sets up the map, builds the
 * tabs and calls getComments. The data layer answers through onDataReady or onDataError, which
 * post commentsReady or error to the handler. comments and markers share indexes, so the info
 * window adapter and the click listener find a comment by its marker's position in markers.
 */
package com.zalralor.app_1588.fanwall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.map.BalloonOverlayView;
import com.zalralor.models.DataRow;
import com.zalralor.views.SubTabView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FanWallMaps extends AbstractFragmentTabPagerActivity {
	public static final String TAG = FanWallMaps.class.getName();
	private View containerView;
	private FanWall fanWall;
	private boolean operationRunning = false;
	/**
	 * Passed to getCommentsUrl; onTabChanged sets -4 for the recent tab and -1 for the other one.
	 */
	private int sortingType = -4; 
	public TextView tabContent;
	/**
	 * Replaced wholesale by onDataReady; entry i belongs to the marker at index i of markers.
	 */
	private List<DataRow> comments = new ArrayList<DataRow>();
	public SupportMapFragment map;
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Info window views cached by comment index; getInfoContents fills it, and it is emptied
	 * whenever markers are rebuilt.
	 */
	private HashMap<Integer,View> infoWindows = new HashMap<Integer,View>();
	
	/**
	 * Ends the busy state and shows a no-results toast; posted both on a load failure and when a
	 * load returns no comments.
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			operationRunning(false);
			MoroToast.makeText(R.string.no_results, Toast.LENGTH_SHORT);
		}
	};
	
	private Runnable commentsReady = new Runnable() {
		@Override
		public void run() {
			// The bounds start inverted, so the first valid point sets both the minimum and the
			// maximum.
			double maxLat = -90;
			double minLat = 90;
			double maxLon = -180;
			double minLon = 180;
			
			markers.clear();
			infoWindows.clear();
			
			LatLng firstPoint = null;
			BigDecimal zeroScaled = new BigDecimal(0).setScale(2);
			BigDecimal bMillion = new BigDecimal(1000000);
			for (DataRow item :comments) {
				try {
					String txtLon = item.getValue(R.string.K_LON);
					String txtLat = item.getValue(R.string.K_LAT);
					
					// Coordinates pass through millionths: "12.3456789" becomes 12345678.9,
					// intValue truncates that to 12345678, and dividing by 1E6 gives 12.345678.
					BigDecimal lon = new BigDecimal(txtLon).multiply(bMillion);
					BigDecimal lat = new BigDecimal(txtLat).multiply(bMillion);
					
					LatLng latLon = new LatLng(lat.intValue() / 1E6, lon.intValue() / 1E6);
					// A point whose scaled lat and lon both round to 0.00 (raw values within five
					// billionths of zero) gets no marker. Adding null still keeps markers aligned
					// with comments by index.
					if (lon.setScale(2, BigDecimal.ROUND_HALF_UP).equals(zeroScaled) && lat.setScale(2, BigDecimal.ROUND_HALF_UP).equals(zeroScaled)) {
						markers.add(null);
						continue;
					}
					
					if (latLon.latitude > maxLat) maxLat=latLon.latitude;
					if (latLon.latitude < minLat) minLat=latLon.latitude;
					
					if (latLon.longitude > maxLon) maxLon=latLon.longitude;
					if (latLon.longitude < minLon) minLon=latLon.longitude;
					
					if (firstPoint == null) 
						firstPoint = latLon;
						
					markers.add(map.getMap().addMarker(
								new MarkerOptions()
								.position(latLon)
								.draggable(false)
								.title(item.getValue(R.string.K_NICKNAME))
								.snippet(item.getValue(R.string.K_BODY))
							)
						);
				} catch (Exception e) {
					Log.e(TAG, "", e);
					// keep markers aligned with comments by index
					markers.add(null);
					continue;
				}
			}
				
			// firstPoint is set only once a marker was added, so the camera moves only when at
			// least one point exists; with a single point the bounds shrink to one spot.
			if (firstPoint != null) {
				//center around items
				LatLngBounds bounds = new LatLngBounds(
						new LatLng(minLat, minLon),
						new LatLng(maxLat, maxLon)
				);
				// 100 is the padding in pixels kept between the bounds and the map edges.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
				map.getMap().animateCamera(cu);
			}
			operationRunning(false);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		
		View container =findViewById(R.id.abs__action_bar_container);
		if (container != null) container.setVisibility(View.GONE);
		
		// The hosting FanWall is the direct parent; operationRunning uses it to show the refresh
		// indicator.
		fanWall = (FanWall) this.getParent();
		tabContent = new TextView(this);
		tabContent.setText("Tab");
		initTabHost();
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the titles given in createTabs, so this compares against the
				// localized recent title.
				if (Utils.isEqual(tabId, getString(R.string.recent)))
					sortingType = -4;
				else
					sortingType = -1;
				
				// Before the map exists no reload happens; setupMapIfNeeded makes the first load
				// once the map is found.
				if (map != null) {
					map.getMap().clear();
					getComments(false);
				}
			}
		});
		
		setupMapIfNeeded();
	}
	
	@Override
	protected void initTabHost() {
		// Looks up and sets up the TabHost only on the first call.
		if (mTabHost == null) {
			mTabHost = (TabHost)findViewById(android.R.id.tabhost);
			mTabHost.setup();
		}
	}
	
	/**
	 * Runs from onCreate and on every onResume, but does nothing once map is set. If Play services
	 * report anything but success, an error dialog appears and map stays null, so the next
	 * onResume checks again. Otherwise the mapfragment layout is inflated as tab content and the
	 * fragment is looked up by id.
	 */
	private void setupMapIfNeeded() {
		if (map == null) {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if(resultCode != ConnectionResult.SUCCESS) {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1122);
				errorDialog.show();
			} else {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				containerView = inflater.inflate(R.layout.mapfragment, null, false);
				
				FragmentManager fm = this.getSupportFragmentManager();
				map = (SupportMapFragment) fm.findFragmentById(R.id.mapview);
			}
			
			// Reached with a found fragment only once, so setup, tab creation and the first load
			// happen one time.
			if (map != null) {
				setupMap();
				createTabs();
				getComments(false);
			}
		}
	}
	
	private void setupMap() {
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		// getInfoWindow returns null, so the map draws its default frame around the view from
		// getInfoContents.
		map.getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				View v; 
				int index = markers.indexOf(marker);
				// A fresh balloon is built and cached when the window opens; while it is already
				// showing, the cached view for that index is returned instead.
				if (!marker.isInfoWindowShown()) {
					v = new BalloonOverlayView(FanWallMaps.this, 0);
					((BalloonOverlayView)v).setData(marker, comments.get(index));
					infoWindows.put(index, v);
				} else {
					v = infoWindows.get(index);
				}
				return v;
			}
		});
		
		map.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The marker's position in markers is the index of its comment.
				int index = markers.indexOf(marker);
				DataRow comment = comments.get(index);
				Intent i = new Intent(FanWallMaps.this, CommentsReplies.class);
				i.putExtra(IntentExtras.get("itemId"), comment.getValue(R.string.K_ITEM_ID));
				i.putExtra(IntentExtras.get("commentId"), comment.getValue(R.string.K_ID));
				i.putExtra(IntentExtras.get("comment_type"), "fanwall");
				i.putExtra(IntentExtras.get("userId"), comment.getValue(R.string.K_USER_ID));
				i.putExtra(IntentExtras.get("body"), comment.getValue(R.string.K_BODY));
				i.putExtra(IntentExtras.get("nickname"), comment.getValue(R.string.K_NICKNAME));
				i.putExtra(IntentExtras.get("created"), comment.getValue(R.string.K_CREATED));
				i.putExtra(IntentExtras.get("profileImage"), comment.getValue(R.string.K_PROFILE_IMAGE));
				startActivity(i);
			}
		});
	}

	private void createTabs() {
		// Both tabs share one factory returning the same containerView, so switching tabs only
		// changes sortingType and reloads.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		SubTabView sView = new SubTabView(this);
		String title = getString(R.string.recent);
		sView.init(title);
		
		TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return containerView;}
		};
		
		mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(sView)
				.setContent(factory));
		
		sView = new SubTabView(this);
		title = getString(R.string.near_me);
		sView.init(title);
		mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(sView)
				.setContent(factory));
		
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * ptr true asks DataAccess for fresh data, while false goes through getData; this activity
	 * receives the reply. A call made while a load is running is ignored, and the map is cleared
	 * before a new load starts.
	 */
	public void getComments(boolean ptr) {
		if (!operationRunning) {
			operationRunning(true);
			map.getMap().clear();
			String cUid = confMan.getAppId();
			// A category id that is neither empty nor "0" replaces the app id in the request.
			if ( !Utils.isEmpty(categoryId) && !categoryId.equals("0") ) 
				cUid = categoryId;
			serviceUrl = confMan.getCommentsUrl("fanwall", cUid, "0", sortingType);
			
			if (ptr)
				DataAccess.newInstance().getFreshData(serviceUrl, "FanWall", this, null);
			else
				DataAccess.newInstance().getData(serviceUrl, "FanWall", this);
		}
	}
	
	/**
	 * Keeps the guard flag and the parent's refresh indicator in step.
	 */
	private void operationRunning(boolean running) {
		operationRunning = running;
		fanWall.setRefreshProgressVisibility(running);
	}
	
	@Override
	public void onDataError(Exception e) {
		// Posting to handler moves the UI work onto the handler's thread.
		handler.post(error);
	}


	@Override
	public void onDestroy() {
		markers.clear();
		comments.clear();
		infoWindows.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Registers with the parent before resuming, then retries map setup in case it did not
		// succeed earlier.
		fanWall.setActiveSubActivity(this);
		super.onResume();
		setupMapIfNeeded();
	}

	@Override
	public void onDataReady(Object arg0) {
		// Old markers and cached windows are dropped before the list is replaced, so no entry
		// outlives the comment at its index.
		markers.clear();
		infoWindows.clear();
		comments.clear();
		CommentsModel commentsModel = (CommentsModel) arg0;
		comments = commentsModel.getData();
		if (!comments.isEmpty())
			handler.post(commentsReady);
		else 
			handler.post(error);
	}
}
