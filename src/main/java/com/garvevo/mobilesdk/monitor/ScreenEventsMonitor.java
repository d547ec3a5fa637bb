/*
 * Registers one receiver for both screen-on and screen-off broadcasts. Each broadcast is turned
 * into the matching call on every listener. Listeners are kept in a CopyOnWriteArraySet, which
 * ignores duplicates and allows changes during a notification.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its listeners when the screen is turned on or off.
 */
public class ScreenEventsMonitor {

	private final Set<ScreenEventListener> listeners = new CopyOnWriteArraySet<ScreenEventListener>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Given the filter below, any action that is not SCREEN_ON is SCREEN_OFF and is
			// reported as off.
			boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
			for (ScreenEventListener listener : listeners) {
				if (on) {
					listener.onScreenOn();
				} else {
					listener.onScreenOff();
				}
			}
		}
	};

	ScreenEventsMonitor(Context context) {
		// Screen on and off are delivered only to receivers registered at runtime, which is why
		// the receiver is registered here in code.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
	}

	public void registerListener(ScreenEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ScreenEventListener listener) {
		listeners.remove(listener);
	}

	public interface ScreenEventListener {
		void onScreenOn();

		void onScreenOff();
	}
}
