package com.zalralor.app_1588.geofencing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.zalralor.app_1588.R;
import com.zalralor.events.LocationAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeoFencingHelper {
	
	public final static String TAG = GeoFencingHelper.class.getName();
	private LocationManager myLocationManager;
	private Location recentLocation = null;
	private List<GeoFence> geoFences;
	private Activity activity;
	private GeoFenceListener geoFenceListener;
	/**
	 * If two fixes are further apart in time than this, the age decides alone and accuracy is
	 * ignored.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	private LocationListener onLocationChange = new LocationAdapter() {
		@Override
		public void onLocationChanged(Location loc) {

			// Only a fix judged better than the last accepted one replaces recentLocation and
			// triggers the fence check.
			boolean locationUpdated = isBetterLocation(loc, recentLocation);

			if (locationUpdated)
				updateGeoCoordinates(loc);
		}
	};
	
	/**
	 * Helper class handles location updates and checks whether the user
	 * is inside one of the geo fences.
	 **/
	public GeoFencingHelper(Activity activity, GeoFenceListener geoFenceListener){
		myLocationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		this.geoFenceListener = geoFenceListener;
		this.activity = activity;
	}
	
	/** Call this function when you landed in the current Activity (the activity that implements this class file. **/
	public void setGeoFences(ArrayList<GeoFence> newGeoFences){
		
		// dialogShown carries over only when a fence with the same id is equal in every compared
		// field. An edited fence starts unshown and can prompt again.
		for(GeoFence newGeoFence : newGeoFences){
			GeoFence oldGeoFence = getGeoFence(newGeoFence.getId());

			// If same geofence then update geofence with same dialog shown value
			if(oldGeoFence != null){

				if(newGeoFence.equals(oldGeoFence)){
					newGeoFence.setDialogShown( oldGeoFence.isDialogShown() );
				}
			}
		}
		
		geoFences = newGeoFences;
	}
	
	/** Get a geofence by the id **/
	private GeoFence getGeoFence(String id){
		if(geoFences != null){
			for(GeoFence geoFence : geoFences){
				if( geoFence.getId().equals(id) ){
					return geoFence;
				}
			}
		}
		return null;
	}

	/** Start listening for GPS updates **/
	public void startLocationUpdates() {
		// On a finishing activity, neither updates are requested nor the dialog shown.
		if( activity.isFinishing() )
			return;
		
		// Updates are requested only when both the GPS and network providers are on. If GPS is
		// off, the network check is skipped and the settings dialog appears.
		if ( getGPSEnabled() &&  getWifiLocationEnabled() ) {
			Criteria locationCriteria = new Criteria();
			locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			// At least 150 s ((2*60+30)*1000 = 150000 ms) and 3 m between updates. The null looper
			// delivers callbacks on the calling thread's looper.
			myLocationManager.requestLocationUpdates((2*60+30) * 1000L , 3, locationCriteria, onLocationChange,
					null);
		} else {
			showGPSDisabledAlert(activity, activity.getString(R.string.location_gps_disabled));
		}
	}

	/** Close location updates when you're done **/
	public void stopLocationUpdates() {
		// With recentLocation cleared, the first fix after a restart is always accepted.
		recentLocation = null;
		if (myLocationManager != null) {
			myLocationManager.removeUpdates(onLocationChange);
		}
	}
	
	/** Call this when the activity is destroyed **/
	public void destroy(){
		stopLocationUpdates();
		// startLocationUpdates dereferences activity, so it must not be called after destroy.
		activity		= null;
	}
	
	/**
	 * Check if GPS is enabled
	 * 
	 */
	private boolean getGPSEnabled() {
		boolean value = false;
		try {
			value = myLocationManager != null
					&& myLocationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}

		return value;
	}
	
	/**
	 * Check if Wifi Location is enabled
	 * 
	 */
	private boolean getWifiLocationEnabled() {
		return myLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * Set the updated Geocoordinates
	 * 
	 * @param loc
	 *            {Location}
	 */
	private void updateGeoCoordinates(Location loc) {
		recentLocation = loc;
		isUserInGeoFence();
	}

	/**
	 * 
	 * Where location is best loc position based on 'accuracy' and 'age' of loc
	 * (newness of fix)
	 * 
	 * @param location
	 *            within context
	 * @param currentBestLocation
	 * @return
	 */
	private boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// For example, a fix 130000 ms newer wins outright; one 100000 ms newer falls through to
		// the accuracy checks.
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current loc,
		// use the new loc
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new loc is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new loc fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// For example, 250 m against 40 m gives a delta of 210, and the newer fix is rejected even
		// from the same provider.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new loc are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			// A newer fix that is at least as accurate wins. A newer fix that is worse by 1 to 200
			// m wins only if it comes from the same provider.
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the two providers are the same
	 * 
	 * @param provider1
	 * @param provider2
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	/**
	 * Show a dialog leading to the location settings when GPS or network location is disabled
	 * 
	 * @param mActivity
	 *            {Activity}
	 * @param errMsg
	 */
	private void showGPSDisabledAlert(final Activity mActivity, String errMsg) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);
		alertDialogBuilder.setIcon(R.drawable.icon);
		alertDialogBuilder.setTitle(R.string.location);

		alertDialogBuilder
				.setMessage(errMsg)
				.setCancelable(false)
				.setPositiveButton(mActivity.getString(R.string.location_dialog_yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent callGPSSettingIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mActivity.startActivity(callGPSSettingIntent);
							}
						});

		alertDialogBuilder.setNegativeButton(mActivity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	
	private void isUserInGeoFence(){

		// setGeoFences must run before the first accepted fix, or this loop throws on null.
		// dialogShown limits showDialog to once per entry, and leaving a fence resets it so
		// re-entry prompts again.
		for(GeoFence geoFence :  geoFences){

			// Check if user is within the geo fence polygon
			Coordinate coordinate = new Coordinate(recentLocation.getLatitude(),
					recentLocation.getLongitude());

			boolean isInFence = contains(coordinate, geoFence);

			if(isInFence){
				if(!geoFence.isDialogShown()){
					geoFence.setDialogShown(true);
					geoFenceListener.showDialog(geoFence);
				}
			}else{
				geoFence.setDialogShown(false);
			}

		}
	}
	
	/**
	 * Check if the polygon of the geo fence contains the coordinate.
	 *
	 * Ray casting: counts the polygon edges crossed by a ray from the coordinate;
	 * an odd number of crossings means the coordinate is inside.
	 */
	private boolean contains(Coordinate coordinate, GeoFence geoFence) {
		// An empty bounds list skips the loop, so the result is false.
		ArrayList<Coordinate> boundsAL = geoFence.getBounds();
		Coordinate[] bounds = boundsAL.toArray(new Coordinate[ boundsAL.size() ]);

		boolean result = false;
	    // j trails i, so each pass tests the edge from bounds[j] to bounds[i], starting with the
	    // closing edge from the last vertex to the first.
	    for (int i = 0, j = bounds.length - 1; i < bounds.length; j = i++) {
	    	boolean firstValue = (bounds[i].getLongitude() > coordinate.getLongitude());
	    	boolean secondValue = (bounds[j].getLongitude() > coordinate.getLongitude());
	    	
	    	// Only edges that straddle the coordinate's longitude can be crossed. This also keeps
	    	// divide nonzero, because the two longitudes differ.
	    	if (firstValue != secondValue) {
	    		double latitude = bounds[i].getLatitude();
	    		double divide = (bounds[j].getLongitude() - bounds[i].getLongitude());
	    		// Finds, by linear interpolation, the latitude where the edge meets the
	    		// coordinate's longitude. For example, edge (0,0)-(10,10) at longitude 5 gives
	    		// latitude 5.
	    		double _value = (bounds[j].getLatitude() - latitude) * (coordinate.getLongitude() - bounds[i].getLongitude() ) / divide;
	    		double _value2 = _value + bounds[i].getLatitude();
	    		// Counts crossings on the ray from the point toward higher latitude; an odd count
	    		// leaves result true.
	    		if (coordinate.getLatitude() < _value2 ) {
		    		          result = !result;
	    		}
	    	}
	    }
		return result;
	}
	
}
