/*
 * Plays one ad video and tells its owner what happens. play sets the URI, starts playback and
 * posts a TimeoutTask for config.streamTimeout milliseconds. halt drops that pending task and
 * stops playback. onPrepared marks the stream as started. onCompletion halts before reporting, and
 * so does sendError, which onError uses, so no task outlives the report.
 */
package com.misavo.library.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.VideoView;

import com.misavo.library.core.AdConfig;
import com.misavo.library.core.AdError;
import com.misavo.library.core.ErrorCode;
import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

/**
 * Plays the video of a linear ad and reports to its owner through events: "AdVideoStart" once the stream plays,
 * "AdVideoComplete" at its end, "AdError" when it fails or does not start within the configured timeout.
 */
public class VideoAdView extends VideoView implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	final AdConfig config;
	final String videoUrl;
	final Object mediaFile;
	/**
	 * Set to true in onPrepared and never reset here.
	 */
	boolean streamStarted = false;

	private final VPAIDEventListener owner;
	private final Handler handler = new Handler();

	public VideoAdView(Context context, AdConfig config, String videoUrl, Object mediaFile, VPAIDEventListener owner) {
		super(context);
		this.config = config;
		this.videoUrl = videoUrl;
		this.mediaFile = mediaFile;
		this.owner = owner;
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}

	public void play() {
		Debug.v("Playing ad video " + videoUrl);
		setVideoURI(Uri.parse(videoUrl));
		start();
		// With the default streamTimeout of 10000, the task runs 10 seconds after start unless
		// halt removes it first.
		handler.postDelayed(new TimeoutTask(this), config.streamTimeout);
	}

	public void halt() {
		// This handler belongs to this view alone, so clearing all its callbacks affects no other
		// view.
		handler.removeCallbacksAndMessages(null);
		stopPlayback();
	}

	void sendError(AdError error) {
		halt();
		owner.onEvent(new VPAIDEvent("AdError", error));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		streamStarted = true;
		owner.onEvent(new VPAIDEvent("AdVideoStart", null));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		halt();
		owner.onEvent(new VPAIDEvent("AdVideoComplete", null));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		sendError(new AdError(ErrorCode.LinearFileError, "what=" + what + " extra=" + extra + " url=" + videoUrl));
		// Returning true marks the error as handled, so the MediaPlayer does not go on to call
		// onCompletion and the owner gets no AdVideoComplete after AdError.
		return true;
	}
}
