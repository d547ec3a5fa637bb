/*
 * Listens for connectivity broadcasts and tracks whether the network is up in a static flag. When
 * the state changes and the media streamer is bound, it passes the new state to the streamer and
 * shows a toast when the connection is lost.
 */
package com.zalralor.app_1588;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalralor.app_1588.home.MediaPlayerTask;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = ConnectivityChangeBroadcastReceiver.class.getName();

	/**
	 * Static, so all receiver instances share it; it stays null until the first broadcast is
	 * handled.
	 */
	public static Boolean netwrokStateUp;

    @Override
	public void onReceive(Context context, Intent intent) {
		try {
			boolean newNetworkConnectionUp = Utils.isNetworkUp();

			// The first broadcast always records the state; after that only a real change passes,
			// e.g. up followed by up is ignored.
			if (netwrokStateUp == null || newNetworkConnectionUp != netwrokStateUp) {
				netwrokStateUp = newNetworkConnectionUp;
				if (MediaPlayerTask.isMediaStreamerBound()) {
					MediaPlayerTask.getMediaStreamer().broadcastNetorkConnectionChanged(netwrokStateUp);
					// The toast shows only on loss of network and only while the streamer is
					// bound.
					if (!netwrokStateUp) MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
