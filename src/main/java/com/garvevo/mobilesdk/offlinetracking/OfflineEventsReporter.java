/*
 * Replays stored offline events once the device regains connectivity. init must run first: it
 * stores the context, builds an HttpRequester that never follows redirects, and registers the one
 * shared instance with the network monitor. Each connected notification starts a background task.
 * That task loads every saved event from the offline event DAO, sends a GET to each event's URL,
 * and deletes an event only when its request finishes without an HttpRequesterException.
 */
package com.garvevo.mobilesdk.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Singleton class that listens to connectivity changes. When the device gets connected it checks for pending
 * offline events and reports them back to the server.
 */
public class OfflineEventsReporter implements NetworkMonitor.NetworkMonitorListener {

	private static final LogUtil LOGGER = LogUtil.getInstance(OfflineEventsReporter.class);
	/**
	 * Created when the class loads, but its context and requester stay null until init assigns
	 * them.
	 */
	private static final OfflineEventsReporter INSTANCE = new OfflineEventsReporter();
	
	Context context;
	HttpRequester httpRequester;
	
	private OfflineEventsReporter() {
	}
	
	/**
	 * Registers itself to the network monitor in order to receive internet connectivity events.
	 * 
	 * @param context	The application context
	 * @param monitors	The initialised monitors
	 */
	public static void init(Context context, Monitors monitors) {
		RedirectHandler redirectHandler = new RedirectHandler() {
			
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				// Returning false makes the requester treat a 3xx response as the final answer, so
				// no second request is made.
				return false;
			}
			
			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
				// Redirects are not supported
				return null;
			}
		};

		INSTANCE.httpRequester = new HttpRequester(redirectHandler);
		INSTANCE.context = context;
		// Registration comes last, after the requester and context it relies on are set.
		monitors.getNetworkMonitor().registerNetworkMonitorListener(INSTANCE);
	}
	
	/* (non-Javadoc)
	 * @see com.garvevo.mobilesdk.monitor.NetworkMonitor.NetworkMonitorListener#onNetworkStateChanged(boolean)
	 */
	@Override
	public void onNetworkStateChanged(boolean deviceConnected) {
		// Disconnect notifications do nothing, and each connect starts a separate task, so quick
		// reconnects can run overlapping passes over the same events.
		if (deviceConnected) {
			SafeAsyncTask<Void, Void> asyncTask = new SafeAsyncTask<Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					reportOfflineEvents();
					return null;
				}
			};
			asyncTask.execute();
		}
	}

	private void reportOfflineEvents() {
		try {
			// Needs PersistenceClient.connect to have run, because the getter returns its static
			// field as it is.
			List<OfflineEvent> allOfflineEvents = PersistenceClient.getOfflineEventDAO().getOfflineEvents();
			
			for (OfflineEvent offlineEvent : allOfflineEvents) {
				// The try around each event lets a failed request leave that event stored for a
				// later connect while the loop goes on.
				try {
					httpRequester.performGet(context, offlineEvent.getUrl(), null);
					LOGGER.d("Event reported successfully at URL: " + offlineEvent.getUrl());
					// The status code is not checked, so any response that does not throw removes
					// the event.
					PersistenceClient.getOfflineEventDAO().delete(offlineEvent);
				} catch (HttpRequesterException e) {
					LOGGER.e("Could not report offline event at URL: " + offlineEvent.getUrl(), e);
				}
			}
		} catch (DAOException e) {
			// A DAO failure while loading or deleting ends the whole pass, and any events not yet
			// handled stay stored.
			LOGGER.e("Cannot perform database operation.", e);
		}

	}

}
