/*
 * Gives every IMediaPlayerObserver callback an empty body, so observers override only the events
 * they handle.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {

	@Override
	public void handleStateChanged() {}


	@Override
	public void handleStateChanged(MediaPlayerStates playState) {}
	
	
	@Override
	public void handleProgressChanged(int max, String progressTimeStr) {}


	@Override
	public void handleNetworkStateChanged(boolean connectionUp) {}
	
}
