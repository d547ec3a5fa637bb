/*
 * Seeds the last known orientation at construction. It then listens for configuration changes,
 * which fire for more than rotation. Listeners are called only when the orientation value actually
 * differs from the stored one, and the new value is stored before any listener runs.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its listeners when the screen orientation ({@link android.content.res.Configuration#orientation}) changes.
 */
public class OrientationChangeMonitor {

	private final Set<OrientationChangedListener> listeners = new CopyOnWriteArraySet<OrientationChangedListener>();
	/**
	 * Written only at construction and in the receiver; the receiver runs on the main thread.
	 */
	private int orientation;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int current = context.getResources().getConfiguration().orientation;
			// For example, a locale change that leaves the orientation the same notifies nobody.
			if (current != orientation) {
				orientation = current;
				for (OrientationChangedListener listener : listeners) {
					listener.onOrientationChanged(current);
				}
			}
		}
	};

	OrientationChangeMonitor(Context context) {
		// Seeded here so that the first configuration change after construction does not report an
		// orientation that has not changed.
		orientation = context.getResources().getConfiguration().orientation;
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
	}

	public void registerListener(OrientationChangedListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OrientationChangedListener listener) {
		listeners.remove(listener);
	}

	public interface OrientationChangedListener {
		void onOrientationChanged(int orientation);
	}
}
