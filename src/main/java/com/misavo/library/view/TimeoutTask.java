/*
 * Reports a LinearFileTimeout through the owning VideoAdView if its stream has not started when
 * this runs.
 */
package com.misavo.library.view;

import com.misavo.library.core.AdError;
import com.misavo.library.core.ErrorCode;
import com.misavo.library.dev.Debug;

class TimeoutTask implements Runnable {
	
	final VideoAdView owner;
	
	TimeoutTask(VideoAdView view) {
		owner = view;
	}
	
	@Override
	public void run() {
		// Firing after the stream starts, or while no URL or media file is set, does nothing.
		if (!owner.streamStarted && owner.videoUrl != null && owner.mediaFile != null) {	
			Debug.w("Video stream has timed out");
			owner.sendError(new AdError(ErrorCode.LinearFileTimeout, "timeout=" + owner.config.streamTimeout + "ms " + owner.mediaFile.toString() + " url=" + owner.videoUrl));
		}
	}
}
