package com.zalralor.app_1588;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalralor.app_1588.home.MediaPlayerTask;

/**
 * Pauses the media player when the headset is unplugged (registered by Home for HEADSET_PLUG).
 */
public class AudioStateBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = AudioStateBroadcastReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// the sticky broadcast delivered on registering is the current state, not an unplug
			if (!isInitialStickyBroadcast() && intent.getIntExtra("state", -1) == 0
					&& MediaPlayerTask.isMediaStreamerBound()) {
				MediaPlayerTask.getMediaStreamer().pause();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
