package com.garvevo.mobilesdk.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.model.internal.OfflineEventType;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.OfflineEventDAO;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;

/**
 * Service to deal with offline event tracking while device does not have network connectivity. 
 * Has internal listener attached to networkMonitor for connectivity changes via onNetworkStateChanged 
 * method.
 *
 */
public class OfflineTrackingService {
	
	private static final LogUtil LOG = LogUtil.getInstance(OfflineTrackingService.class);
	
	private NetworkMonitor networkMonitor;
	private OfflineEventDAO offlineEventDAO;
	/**
	 * Latest connectivity state. The monitor callback writes it, while callers and background
	 * tasks read it, so it must be visible across threads.
	 */
	private AtomicBoolean hasNetwork = new AtomicBoolean();
	
	private NetworkMonitor.NetworkMonitorListener networkMonitorListener =  new NetworkMonitor.NetworkMonitorListener() {
 	  @Override
 	  public void onNetworkStateChanged(boolean deviceConnected) {
 	    hasNetwork.set(deviceConnected);
 	  }
 	};

	/**
	 * Instance constructor
	 */
	public OfflineTrackingService(NetworkMonitor networkMonitor) {
		// PersistenceClient.connect must have run first, or this is null and every save ends in
		// the catch-all in trackURL.
		this.offlineEventDAO = PersistenceClient.getOfflineEventDAO();
		this.networkMonitor = networkMonitor;
		this.networkMonitor.registerNetworkMonitorListener(networkMonitorListener);
		
		// Seeds the flag from the current state so calls made before the first callback see the
		// right value.
		hasNetwork.set(networkMonitor.isDeviceConnected());
	}
	
	/**
	 * Public method which determines whether to track or report the given offline event URL
	 * 
	 * @param ctx The context
	 * @param url The URL to track or report
	 */
	public void trackOrReportURL(Context ctx, String url) {
		
		// When online, the event is sent in the background. When offline, it is stored at once on
		// the caller's thread.
		if (hasNetwork.get()) {
			new ReportEventTask().execute(url, ctx);
		} else {
			trackURL(url);
		}
	}

	public void trackURL(String url) {
		/*
		 * Catch any exception that may occur during offline tracking so that it is fail safe
		 * and does not make the calling operation fail.
		 */
		try {
			// Nothing is stored while the flag says connected. This includes a failed report from
			// ReportEventTask while the device is still online.
			if (!hasNetwork.get()) {
				long timestamp = System.currentTimeMillis();
				OfflineEvent offlineEvent = null;
				
				// The type comes from the first event name found in the URL, checked in the order
				// VIEW, CLICK, LINK, PERF. A URL matching none of them is not stored.
				if (url.contains(OfflineEventType.VIEW.getEventName())) {
					offlineEvent = new OfflineEvent();
					offlineEvent.setUrl(url);
					offlineEvent.setTimestamp(timestamp);
					offlineEvent.setOfflineEventType(OfflineEventType.VIEW);
				} else if (url.contains(OfflineEventType.CLICK.getEventName())) {
					offlineEvent = new OfflineEvent();
					offlineEvent.setUrl(url);
					offlineEvent.setTimestamp(timestamp);
					offlineEvent.setOfflineEventType(OfflineEventType.CLICK);
				} else if (url.contains(OfflineEventType.LINK.getEventName())) {
					offlineEvent = new OfflineEvent();
					offlineEvent.setUrl(url);
					offlineEvent.setTimestamp(timestamp);
					offlineEvent.setOfflineEventType(OfflineEventType.LINK);
				} else if (url.contains(OfflineEventType.PERF.getEventName())) {
					offlineEvent = new OfflineEvent();
					offlineEvent.setUrl(url);
					offlineEvent.setTimestamp(timestamp);
					offlineEvent.setOfflineEventType(OfflineEventType.PERF);
				}
				
				if(offlineEvent != null) {
					try {
						offlineEvent = offlineEventDAO.save(offlineEvent);
						LOG.d("Offline event saved: " + offlineEvent.toString());
					} catch (DAOException e) {
						LOG.e("Failed to track offline event.", e);
					}
				}
			}
		} catch (Exception e) {
			LOG.e("Failed to track offline event.", e);
		}
	}
	
	/**
	 * Attempts to make an Http request to pass the event back to the ad server. If the request
	 * fails the URL is handed to trackURL, which saves it for later reporting via the
	 * {@link OfflineEventsReporter} while the device is offline.
	 */
	private class ReportEventTask extends SafeAsyncTask<Object, Void> {

		/**
		 * Parameters arrive in the order given to execute: URL first, then context.
		 */
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			Context ctx = (Context) params[1];
			
			try {
				HttpRequester requester = new HttpRequester();
				HttpResponse response = requester.performGet(ctx, url, null);
					
				// Only status 200 counts as reported. Any other status becomes an exception so it
				// takes the same fallback path as a network error.
				if (response.getStatusLine().getStatusCode() == 200) {
					LOG.d("Event reported successfully at URL: " + url);
				} else {
					throw new HttpRequesterException("Request failed: " + response.getStatusLine().getStatusCode() + ": " + response.getStatusLine().getReasonPhrase());
				}
			} catch (Exception ex) {
				LOG.e("Failed to report ad count.", ex);
				trackURL(url);
			}
			
			return null;
		}
	}
	
	/**
	 * After this the monitor no longer updates hasNetwork for this instance.
	 */
	public void destroy() {
		networkMonitor.removeNetworkMonitorListener(networkMonitorListener);
	}
}
