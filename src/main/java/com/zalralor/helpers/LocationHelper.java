package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.zalralor.events.LocationAdapter;
import com.zalralor.events.MoroLocationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static-only helper set up entirely in the static initializer. Without the map library, locMgr
 * and both listeners stay null, so every method that uses them first checks hasMapLibrary.
 */
public class LocationHelper {
	public static final String TAG = LocationHelper.class.getName();
	/**
	 * Minimum time between GPS updates in ms: 1000*60*20 = 1,200,000 ms, or 20 minutes.
	 */
	private final static int GPS_FREQUENCY = 1000*60*20;
	private final static int NETWORK_FREQUENCY = 1000*60*5;
	/**
	 * A fix more than this many ms (5 minutes) newer than the current best replaces it whatever
	 * its accuracy.
	 */
	private final static int STALE_LOCATION_TIME = 1000*60*5;	
	/**
	 * Minimum movement in meters before the location manager delivers another update.
	 */
	private final static float DISTANCE_THRESHOLD = 10;
	private static List<String> providers = new ArrayList<String>();
	private static List<MoroLocationListener> externalListeners = new ArrayList<MoroLocationListener>();
	private static boolean hasMapLibrary;
	private static LocationManager locMgr;
	private static Location recentLocation;
	private static MoroLocationListener NETWORK_LISTENER;
	private static MoroLocationListener GPS_LISTENER;
	
	// Private ctor to prevent instantiation
	private LocationHelper() { }
	
	static {
		// Look for the Google Map library; location services are only used when it is present
		try {
			// A missing class makes forName throw, not return null. The catch below logs it and
			// leaves hasMapLibrary false.
			Class<?> c = Class.forName("com.google.android.maps.MapActivity");
			if(c != null) {
				hasMapLibrary = true;
			}
		}
		catch(Exception e) { Log.e(TAG, "", e); }
		
		if(hasMapLibrary) {
			locMgr =
				(LocationManager)App.get().getSystemService(Context.LOCATION_SERVICE);
			
			// Listener for the Network Provider
			NETWORK_LISTENER = new LocationAdapter(LocationHelper.class.getSimpleName())
			{
				@Override
				public void onLocationChanged(Location location) {
					super.onLocationChanged(location);
					
					// Both listeners write the shared recentLocation, so a network fix replaces a
					// GPS fix only when isBetterLocation accepts it.
					if(isBetterLocation(location, recentLocation)) {
						recentLocation = location;
						Log.i(TAG, Strings.build("New network location set; ",
								String.valueOf(externalListeners.size()),
								" external listeners notified; ",
								"location: ", latLonString(recentLocation)));
						notifyExternalListenersOfNewLocation(recentLocation);
					}
				}
			};
			
			// Listener for the GPS
			GPS_LISTENER = new LocationAdapter(LocationHelper.class.getSimpleName())
			{
				@Override
				public void onLocationChanged(Location location) {
					super.onLocationChanged(location);
					
					if(isBetterLocation(location, recentLocation)) {
						recentLocation = location;
						Log.i(TAG, Strings.build("New GPS location set; ",
								String.valueOf(externalListeners.size()),
								" external listeners notified; ",
								"location: ", latLonString(recentLocation)));
						notifyExternalListenersOfNewLocation(recentLocation);
					}
				}
			};
			// Initialize providers
			refreshProviders(true);
			if(providers.contains(LocationManager.NETWORK_PROVIDER)) {
				startListeningNetwork();
			}
			if(providers.contains(LocationManager.GPS_PROVIDER)) {
				startListeningGps();
			}
		}
	}
	
	// Calling this forces the static initializer to run.
	public static void init() {
	}
	
	/**
	 * Retrieves the most recent location available.
	 * 
	 * @return Location
	 */
	public static Location getRecentLocation() {
		// The fallback runs only while no fix has arrived. It asks every provider, including
		// disabled ones, and the first non-null last-known fix in list order wins. That fix is not
		// stored in recentLocation, so each call repeats the lookup.
		if(hasMapLibrary && recentLocation == null) {
			refreshProviders(false);
			Location lastKnownLocation = null;
			for(String provider : providers) {
				lastKnownLocation = locMgr.getLastKnownLocation(provider);
				if(lastKnownLocation != null) {
					Log.w(TAG, Strings.build("Recent location null; ",
							"reverting to last known location: ",
							"provider=", provider, ", network=",
							latLonString(lastKnownLocation)));
					break;
				}
			}
			if(lastKnownLocation != null) {
				return lastKnownLocation;
			}
			else {
				Log.e(TAG, "Last known location cannot be determined!");
			}
		}
		return recentLocation;
	}
	
	/**
	 * Finds the providers available on the device and prints to log.
	 * @param getEnabledProvidersOnly
	 */
	private static void refreshProviders(boolean getEnabledProvidersOnly) {
		// The list is replaced, not merged, so it holds only the providers from the most recent
		// call's mode.
		providers.clear();
		providers.addAll(locMgr.getProviders(getEnabledProvidersOnly));
		String providerType = "Enabled";
		if(!getEnabledProvidersOnly) {
			providerType = "All";
		}
		StringBuilder sb = new StringBuilder(providerType + " providers: ");
		for(Iterator<String> itr = providers.iterator(); itr.hasNext();) {
			String name = itr.next();
			sb.append(name);
			if(itr.hasNext()) {
				sb.append(", ");
			}
		}
		Log.i(TAG, sb.toString());
	}
	
	/**
	 * Adds an external location listener to be notified of location updates.
	 * 
	 * @param listener MoroLocationListener
	 */
	public static void addListener(MoroLocationListener listener) {
		if(hasMapLibrary) {
			// Duplicates are allowed: a listener added twice is notified twice, and one remove
			// call drops only one entry.
			externalListeners.add(listener);
			if(recentLocation != null) {
				Log.d(TAG, "Listener added; callback with most recent location: " +
						latLonString(recentLocation));
				// The new listener gets the current fix at once rather than waiting up to a full
				// update interval.
				listener.onLocationChanged(recentLocation);
			}
		}
	}
	
	/**
	 * Removes an external location listener
	 * 
	 * @param listener MoroLocationListener
	 */
	public static void removeListener(MoroLocationListener listener) {
		if(hasMapLibrary) {
			externalListeners.remove(listener);
		}
	}
	
	private static void startListeningGps() {
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				GPS_FREQUENCY, DISTANCE_THRESHOLD, GPS_LISTENER);
	}
	
	private static void startListeningNetwork() {
		try {
			// requestLocationUpdates throws IllegalArgumentException for a provider the device
			// lacks. It is logged and network updates are skipped.
			locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					NETWORK_FREQUENCY, DISTANCE_THRESHOLD, NETWORK_LISTENER);
		}
		catch(IllegalArgumentException e) {
			Log.e(TAG, "Network provider not available", e);
		}
	}
	
	private static void notifyExternalListenersOfNewLocation(Location location) {
		// Iterating over a copy lets a listener add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for(MoroLocationListener listener : new ArrayList<MoroLocationListener>(externalListeners)) {
			listener.onLocationChanged(location);
		}
	}
	
	private static boolean isBetterLocation(Location location,
											Location currentBestLocation) {
		
		if (currentBestLocation == null) {
		    // A new location is always better than no location
			Log.d(TAG, "isBetterLocation() true: currentBestLocation is null");
			return true;
		}
		else if(location == null) {
			Log.w(TAG, "isBetterLocation() false: new location is null");
			return false;
		}
		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// timeDelta is in ms. A fix 6 minutes newer gives 360,000 > 300,000 and wins outright. One
		// 6 minutes older is rejected outright.
		boolean isSignificantlyNewer = timeDelta > STALE_LOCATION_TIME;
		boolean isSignificantlyOlder = timeDelta < -STALE_LOCATION_TIME;
		boolean isNewer = timeDelta > 0;
		// If it's been more than the stale location time since the old
		// location, the old one is stale, so return true
		if (isSignificantlyNewer) {
			Log.i(TAG, "isBetterLocation() true: isSignificantlyBetter");
		    return true;
		}
		// If the new location is more than the stale location
		// time older, it must be worse
		else if (isSignificantlyOlder) {
			Log.i(TAG, "isBetterLocation() false: isSignificantlyOlder");
		    return false;
		}
		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = Utils.isEqual(location.getProvider(),
		                                           currentBestLocation.getProvider());
		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			Log.i(TAG, "isBetterLocation() true: isMoreAccurate");
		    return true;
		}
		else if (isNewer && !isLessAccurate) {
			Log.i(TAG, "isBetterLocation() true: isNewer && !isLessAccurate");
		    return true;
		}
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			Log.i(TAG, "isBetterLocation() true: isNewer && !isSignificantlyLessAccurate && isSameProvider");
		    return true;
		}
		// Otherwise, new location must not be better
		return false;
	}
	
	/**
	 * location must be non-null.
	 */
	public static String latLonString(Location location) {
		return Strings.build("lat=", String.valueOf(location.getLatitude()),
				" lon=", String.valueOf(location.getLongitude()));
	}
	
	public static boolean hasMapLibrary() {
		return hasMapLibrary;
	}
}
