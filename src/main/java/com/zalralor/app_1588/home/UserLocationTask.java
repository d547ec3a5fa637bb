/*
 * Sends each location update to the configured location logger while the task is active. execute
 * registers a listener with LocationHelper and destroy removes it. Every change posts the device
 * id, app id, latitude and longitude from a new background thread.
 */
package com.zalralor.app_1588.home;

import android.location.Location;
import android.util.Log;

import com.zalralor.events.LocationAdapter;
import com.zalralor.events.MoroLocationListener;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs the user's location to the backend's location logger while Home is alive.
 */
class UserLocationTask extends HomeTaskAbstract {

	static final String TAG = UserLocationTask.class.getName();

	private MoroLocationListener locationListener = new LocationAdapter(TAG) {
		@Override
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			logLocation(location);
		}
	};

	UserLocationTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		LocationHelper.addListener(locationListener);
	}

	@Override
	public void destroy() {
		LocationHelper.removeListener(locationListener);
	}

	private void logLocation(Location location) {
		final String url = confMan.getLocationLoggerUrl();
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", confMan.getDeviceId()));
		params.add(new BasicNameValuePair("band_id", confMan.getAppId()));
		params.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
		params.add(new BasicNameValuePair("lon", String.valueOf(location.getLongitude())));

		// Each update starts its own thread, so the network call stays off the thread that
		// delivers the location, and quick updates can have several requests in flight.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String result = HttpClient.get().postRequest(url, params);
				// The reply is only logged; String.valueOf turns a null result into the text
				// "null".
				Log.d(TAG, Strings.build("Location logged: ", String.valueOf(result)));
			}
		}, Strings.build(TAG, "->logLocation()")).start();
	}
}
