/*
 * Shows the location rows held by the parent `Locations` activity as markers on a Google map, and
 * adds a search that drops geocoder results on the same map. `onCreate` and `onResume` call
 * `setupMapIfNeeded`, which checks for Play Services, installs the map listeners and then calls
 * `getLocations`. That method copies the parent's list reference and posts `locationsReady` (or
 * `empty`) to the inherited handler. `locationsReady` builds one marker slot per row and computes
 * the camera update that the first camera change applies. Location markers are kept index-aligned
 * with `locations`, so the info-window and click listeners find a marker's row with `indexOf`.
 */
package com.zalralor.app_1588.locations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.map.LocationsBalloonOverlayView;
import com.zalralor.map.SearchResultsBalloonOverlayView;
import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A sub-activity: `getParent()` must be a `Locations` instance, which supplies the rows and is
 * told when this screen becomes active.
 */
public class LocationsMap extends AbstractActivityII {
    public static final String TAG = LocationsMap.class.getName();

    private static final int DIALOG_LOCATION_SEARCH = 0;

    private Locations parent;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Camera move that fits all plotted locations; `locationsReady` writes it and the one-shot
     * camera-change listener applies it.
     */
    private CameraUpdate update;
    private Button mapSearchButton;
    private ToggleButton mapCenterButton;
    private EditText searchLocationTxt;
    private String searchVal;
    private List<Address> searchResults;

    /**
     * Position i in `locationMarkers` belongs to row i here, with a null entry for a row that got
     * no marker; the info-window maps are keyed by that same index.
     */
    private List<DataRow> locations = new ArrayList<DataRow>();
    private ArrayList<Marker> locationMarkers = new ArrayList<Marker>();
    private ArrayList<Marker> searchMarkers = new ArrayList<Marker>();
    private HashMap<Integer,View> locationInfoWindows = new HashMap<Integer,View>();
    private HashMap<Integer,View> searchInfoWindows = new HashMap<Integer,View>();

    /**
     * Shown when the parent supplies no rows.
     */
    private Runnable empty = new Runnable() {
        public void run() {
            MoroToast.makeText(R.string.error_msg_no_app_data, 0);
        }
    };

    /**
     * Rebuilds every location marker from `locations` and derives the bounding box used for the
     * initial camera move.
     */
    private Runnable locationsReady = new Runnable() {
        @Override
        public void run() {

            // Each edge starts at the opposite extreme, so the first point sets all four; for
            // example, a single point at latitude 40 makes both north and south 40.
            double northEdge = -90.0D;
            double southEdge = 90.0;
            double eastEdge = -180.0;
            double westEdge = 180.0;
            // Used only as a flag that at least one point was plotted.
            LatLng extent_top_left = null;
            // Coordinates are scaled by a million and rounded to two decimals before they are
            // compared with 0.00; both sides are set to scale 2 so `BigDecimal.equals`, which also
            // compares scale, can match.
            BigDecimal bigZero = new BigDecimal(0D).setScale(2);
            BigDecimal million = new BigDecimal(1000000);

            // Cleared before rebuilding so marker indices restart at zero in step with the rows.
            locationMarkers.clear();
            locationInfoWindows.clear();

            // Also removes search markers from the map, although `searchMarkers` keeps its entries
            // until `getLocations` clears it.
            map.clear();

            for (DataRow item : locations) {
                try {
                    // Any exception in this block, such as a non-numeric coordinate string in the
                    // `BigDecimal` constructor, goes to the catch below, which still reserves the
                    // row's slot.
                    StringBuffer snippetBuff = new StringBuffer(item.getValue(R.string.K_ADDRESS).trim()).append("\n");
                    snippetBuff.append(item.getValue(R.string.K_CITY));

                    String state = item.getValue(R.string.K_STATE);
                    if (!Utils.isEmpty(state)) {
                        snippetBuff.append(", ").append(state).append("  ");
                    }

                    snippetBuff.append(item.getValue(R.string.K_POSTAL_CODE));
                    String phone = item.getValue(R.string.K_PHONE);
                    if (!Utils.isEmpty(phone)) {
                        snippetBuff.append("\n").append(phone);
                    }

                    String sLon = item.getValue(R.string.K_LON);
                    String sLat = item.getValue(R.string.K_LAT);

                    BigDecimal currLon = new BigDecimal(sLon).multiply(million);
                    BigDecimal currLat = new BigDecimal(sLat).multiply(million);

                    // A row is skipped only when both latitude and longitude round to zero; a row
                    // with just one zero coordinate is still plotted.
                    if (currLon.setScale(2, BigDecimal.ROUND_HALF_UP).equals(bigZero) && currLat.setScale(2, BigDecimal.ROUND_HALF_UP).equals(bigZero)) {
                        //skip locations with zero coordinates
                        locationMarkers.add(null);// add null so the Markers match up with the data-rows
                        continue;
                    }

                    // `intValue` truncates to whole micro-degrees; for example, "40.7128345"
                    // becomes 40712834.5, then 40712834, then 40.712834. Values of up to 180
                    // million fit in an int.
                    LatLng point = new LatLng(currLat.intValue() / 1E6, currLon.intValue() / 1E6);

                    if (point.latitude > northEdge) {
                        northEdge = point.latitude;
                    }

                    if (point.latitude < southEdge) {
                        southEdge = point.latitude;
                    }

                    if (point.longitude > eastEdge) {
                        eastEdge = point.longitude;
                    }

                    if (point.longitude < westEdge) {
                        westEdge = point.longitude;
                    }

                    if (extent_top_left == null) {
                        extent_top_left = point;
                    }

                    // Title is the name; the snippet holds address, city, optional state, postal
                    // code and optional phone on separate lines.
                    Marker m = map.addMarker(new MarkerOptions()
                            .position(point)
                            .draggable(false)
                            .title(item.getValue(R.string.K_NAME))
                            .snippet(snippetBuff.toString()));

                    locationMarkers.add(m);

                } catch (Exception e) {
                    // The null placeholder keeps later markers at the same index as their rows.
                    Log.e(TAG, "", e);
                    locationMarkers.add(null);// keep the Markers matched up with the data-rows
                }
            }

            if (extent_top_left != null) {
                try {
                    // South-west and north-east corners come from the min and max edges, with 100
                    // px of padding. The update is only stored here; the camera-change listener in
                    // `setupMap` applies it.
                    LatLngBounds bounds = new LatLngBounds(new LatLng(southEdge, westEdge), new LatLng(northEdge, eastEdge));
                    update = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                } catch (Exception ex) {
                    Log.i(TAG, ex.getMessage());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_map);

        this.parent = (Locations) getParent();

        mapSearchButton = (Button) findViewById(R.id.map_search_button);
        mapCenterButton = (ToggleButton) findViewById(R.id.map_center_button);

        mapSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_LOCATION_SEARCH);
            }
        });

        setupMapIfNeeded();
    }

    private void setupMapIfNeeded() {
        // Once `mapFragment` is set, later calls from `onResume` do nothing. If Play Services is
        // unavailable, the field stays null, so each resume shows the error dialog again.
        if (mapFragment == null) {
            // Try to obtain the map from the SupportMapFragment.

            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (status != ConnectionResult.SUCCESS) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1122);
                errorDialog.show();
            } else {
                this.mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);

                // `setupMap` must run first because `locationsReady` draws on `map`;
                // `getLocations` relies on `parent`, which `onCreate` sets before this call.
                setupMap();
                // Get initial locations from parent-activity
                getLocations();
            }
        }
    }

    private void setupMap() {
        map = mapFragment.getMap();
        // Enable MyLocation Layer of Google Map
        map.setMyLocationEnabled(true);
        map.getUiSettings().setCompassEnabled(false);

        // Applies the stored bounds on the first camera change and then unregisters itself, so
        // later pans by the user are not overridden.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                try {
                    map.animateCamera(update);
                    // Placed after `animateCamera`, so if that call throws, the listener stays
                    // registered and tries again on the next camera change.
                    map.setOnCameraChangeListener(null); // disable this listener after the first camera change
                } catch (Exception ex) {
                    Log.i(TAG,"",ex);
                }
            }
        });

        // `getInfoWindow` returns null, so the map keeps its default frame and asks
        // `getInfoContents` for the inner view.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(final Marker marker) {

                int i = -1;
                boolean isLocation = true;

                // Any marker not in the location list is treated as a search marker, and its index
                // comes from `searchMarkers`.
                if (locationMarkers.contains(marker)) {

                    i = locationMarkers.indexOf(marker);

                } else {

                    i = searchMarkers.indexOf(marker);
                    isLocation = false;
                }

                View view;

                // A new view is built and cached by index when the window is opening; when the map
                // asks again while the window is already shown, the cached view is returned.
                if (!marker.isInfoWindowShown()) {

                    if (isLocation) {

                        LocationsBalloonOverlayView overlayView = new LocationsBalloonOverlayView(LocationsMap.this, 0);
                        view = overlayView;
                        overlayView.setData(marker, locations.get(i));

                        locationInfoWindows.put(i, view);

                    } else {

                        SearchResultsBalloonOverlayView overlayView = new SearchResultsBalloonOverlayView(LocationsMap.this, 0);
                        view = overlayView;
                        overlayView.setData(marker.getTitle());

                        searchInfoWindows.put(i, view);
                    }
                }else{
                    if(isLocation){
                        view = locationInfoWindows.get(i);
                    }else{
                        view = searchInfoWindows.get(i);
                    }
                }

                return view;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

        });

        // Only location markers react to a click; a click on a search marker does nothing.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if (locationMarkers.contains(marker)) {
                    int i = locationMarkers.indexOf(marker);
                    String locationId = locations.get(i).getValue(R.string.K_ID);

                    // A row without an id cannot open the detail screen, so a dead-link toast is
                    // shown instead.
                    if (!Utils.isEmpty(locationId)) {
                        Intent intent = new Intent(context, LocationsDetail.class);
                        intent.putExtra(IntentExtras.get("guid"), locationId);
                        startActivity(intent);
                    } else {
                        MoroToast.makeText(R.string.link_dead, 0);
                    }
                }


            }
        });
    }

    @Override
    protected void onResume() {
        // Tells the parent that this screen is now the active one before the normal resume runs.
        parent.setActiveSubActivity(this);
        super.onResume();
        // Retries the map setup in case Play Services was missing when the activity was created.
        setupMapIfNeeded();
        mapCenterButton.setChecked(false);
    }

    @Override
    protected void onDestroy() {

        locationMarkers.clear();
        searchMarkers.clear();

        locations.clear();
        locationInfoWindows.clear();
        searchInfoWindows.clear();

        super.onDestroy();
    }

    /**
     * Builds the search dialog shown by the search button; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog searchDialog = null;

        LayoutInflater factory = LayoutInflater.from(this);

        switch (id) {

            case DIALOG_LOCATION_SEARCH: {

                final View searchLocationtView = factory.inflate(R.layout.search_location, null);

                searchLocationTxt = (EditText) searchLocationtView.findViewById(R.id.location_text);
                ImageView clearBtn = (ImageView) searchLocationtView.findViewById(R.id.clear_btn);
                clearBtn.setClickable(true);

                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchLocationTxt.setText("");
                    }
                });

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        searchVal = searchLocationTxt.getText().toString();

                        // An empty entry only closes the dialog.
                        if (searchVal.length() > 0) {

                            searchLocationTxt.setText("");

                            Geocoder gc = new Geocoder(context);

                            try {

                                // Asks for at most 100 matches; a failure is only logged.
                                searchResults = gc.getFromLocationName(searchVal, 100); // get the found locations or null

                            } catch (Exception e) {
                                Log.e(TAG, "", e);
                            }


                            // Old search markers are removed only when the new search returns
                            // results, so a search with no results leaves the previous markers on
                            // the map.
                            if (searchResults != null && !searchResults.isEmpty()) {

                                for(Marker searchMarker : searchMarkers){

                                    searchMarker.remove();
                                }

                                searchMarkers.clear();
                                searchInfoWindows.clear();

                                for (Address address : searchResults) {

                                    // The feature name is preferred, with the first address line
                                    // as the fallback; an address with neither gets no marker.
                                    String searchResultName = address.getFeatureName();

                                    if (searchResultName == null) {
                                        searchResultName = address.getAddressLine(0);
                                    }

                                    if (searchResultName != null) {
                                        LatLng point = new LatLng(address.getLatitude(), address.getLongitude());

                                        Marker m = map.addMarker(new MarkerOptions()
                                                .position(point)
                                                .draggable(false)
                                                .title(searchResultName));

                                        searchMarkers.add(m);
                                    }
                                }

                            } else {

                                MoroToast.makeText(getString(R.string.error_msg_no_app_data), 0, MoroToast.BOTTOM);
                            }
                        }


                        // `removeDialog` discards the managed dialog, so the next `showDialog`
                        // calls `onCreateDialog` again and inflates a fresh view.
                        removeDialog(DIALOG_LOCATION_SEARCH);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchLocationTxt.setText("");
                        removeDialog(DIALOG_LOCATION_SEARCH);
                    }
                });

                searchDialog = dialogBuilder.create();
                searchDialog.setTitle(R.string.search_location);
                searchDialog.setView(searchLocationtView);

                final AlertDialog focusDialog = searchDialog;

                // Shows the soft keyboard while the text field has focus and hides it when focus
                // leaves.
                searchLocationTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            focusDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        } else {
                            focusDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }
                    }
                });
            }
            break;
        }


        return searchDialog;
    }

    public void clearMap() {
        // `map` is assigned only after `mapFragment`, so this check also guards against a null
        // `map`. The marker lists are left as they are.
        if (mapFragment != null) {

            map.clear();
        }
    }

    public void getLocations() {

        // All marker lists and caches are reset first, so indices start fresh for the new rows.
        locationMarkers.clear();
        searchMarkers.clear();
        locationInfoWindows.clear();
        searchInfoWindows.clear();

        locations = parent.getLocationsList();


        // The marker work is posted to the handler rather than run inline.
        if (!locations.isEmpty()) {
            handler.post(locationsReady);
        } else {
            handler.post(empty);
        }
    }

}
