/*
 * Registers a connectivity receiver when constructed. On each connectivity broadcast it reads the
 * current state from ConnectivityManager and passes it to every listener. Listeners sit in a
 * CopyOnWriteArraySet, so adding the same listener twice has no effect. They may also add or
 * remove themselves during a notification.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvevo.mobilesdk.log.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the device's connectivity and tells its listeners each time it changes.
 */
public class NetworkMonitor {

	private static final LogUtil LOGGER = LogUtil.getInstance(NetworkMonitor.class);

	private final Context context;
	private final Set<NetworkMonitorListener> listeners = new CopyOnWriteArraySet<NetworkMonitorListener>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The state is read fresh from the system rather than from the broadcast's extras.
			// Listeners are told on every broadcast, even when the value is the same as last time.
			boolean connected = isDeviceConnected();
			LOGGER.d("Connectivity changed, connected: " + connected);
			for (NetworkMonitorListener listener : listeners) {
				listener.onNetworkStateChanged(connected);
			}
		}
	};

	/**
	 * Package-private, so instances come from Monitors and share its context.
	 */
	NetworkMonitor(Context context) {
		this.context = context;
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public boolean isDeviceConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Gives false when there is no connectivity service, no active network, or a network that
		// is not yet connected.
		return info != null && info.isConnected();
	}

	public void registerNetworkMonitorListener(NetworkMonitorListener listener) {
		listeners.add(listener);
	}

	public void removeNetworkMonitorListener(NetworkMonitorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notified of each change of the connectivity.
	 */
	public interface NetworkMonitorListener {
		void onNetworkStateChanged(boolean deviceConnected);
	}
}
