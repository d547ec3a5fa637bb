/*
 * Reports a GCM token, together with the device id and app id from ConfigManager, to the push save
 * or delete URL. The POST runs on a new thread, and the registered-on-server state in GCMRegistrar
 * is updated afterwards.
 */
package com.zalralor.app_1588.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ServerUtilities {

	public final static String TAG = ServerUtilities.class.getName();
	
	/**
	 * Register this account/device pair within the server.
	 * 
	 */
	public static void register(final Context context, final String registrationId) {

		try {
			ConfigManager confMan = ConfigManager.get();
			// The URL, the ids and the client are read on the calling thread, so only the POST and
			// the flag updates run on the background thread.
			final String dataSource = confMan.getPushServiceSaveUrl();

			final List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_id", confMan.getDeviceId() ));
			params.add(new BasicNameValuePair("band_id",
					confMan.getAppId()));
			params.add(new BasicNameValuePair("token", registrationId));

			final HttpClient httpClient = HttpClient.get();

			Thread t = ThreadFactory.newThread(new Runnable() {
				public void run() {

					// The result of postRequest is not checked, so the flags below are set
					// whenever this call returns without throwing.
					httpClient.postRequest(
							dataSource, params);

					GCMRegistrar.setRegisteredOnServer(context, true);
					
					// Only registration writes this preference, and unregister leaves it
					// unchanged.
					PreferenceManager.get().setBoolean("registered_gcm", true);
				}
			}, Strings.build(new String[] { TAG, "->onRegistered().register" }));
			t.start();

			
		} catch (Exception e) {
			// This only catches failures while the request is being prepared. Exceptions thrown
			// inside run() happen on the new thread and are not caught here.
			Log.e(TAG,
					"An error occured while sending push registrationId to server for onRegistered()",
					e);
		}
	}

	/**
	 * Unregister this account/device pair within the server.
	 * 
	 */
	public static void unregister(final Context context, final String registrationId) {

		try {
			ConfigManager confMan = ConfigManager.get();
			final String dataSource = confMan.getPushServiceDeleteUrl();

			final List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("device_id", confMan.getDeviceId() ));
			params.add(new BasicNameValuePair("band_id",
					confMan.getAppId()));
			params.add(new BasicNameValuePair("token", registrationId));

			final HttpClient httpClient = HttpClient.get();

			Thread t = ThreadFactory.newThread(new Runnable() {
				public void run() {

					httpClient.postRequest(
							dataSource, params);

					// The flag is cleared only after the delete POST returns.
					GCMRegistrar.setRegisteredOnServer(context, false);
				}
			}, Strings.build(new String[] { TAG, "->onUnregistered().unregister" }));
			t.start();

		} catch (Exception e) {
			Log.e(TAG,
					"An error occured while sending push registrationId to server for unregister()",
					e);
		}
	}
}
