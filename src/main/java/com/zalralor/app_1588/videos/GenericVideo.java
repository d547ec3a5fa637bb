/*
 * Plays one video full screen in a VideoView with media controls. onCreate builds the view and
 * then calls loadVideo, which subclasses override to find the URL before they call play. Reaching
 * the end closes the screen. A playback error or an empty URL shows a short toast and closes it as
 * well.
 */
package com.zalralor.app_1588.videos;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

/**
 * Plays a video url (extra "url") full screen.
 */
public class GenericVideo extends Activity {
	public static final String TAG = GenericVideo.class.getName();

	/**
	 * Created with the activity on the UI thread, so subclasses can post play calls to it from
	 * worker threads.
	 */
	protected Handler handler = new Handler();
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout container = new FrameLayout(this);
		videoView = new VideoView(this);
		container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(container);

		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				error();
				// Returning true marks the error as handled, so the VideoView shows no dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});

		// loadVideo runs last, so the view and both listeners exist before any URL is played.
		loadVideo();
	}

	/**
	 * Finds the url to play and plays it.
	 */
	protected void loadVideo() {
		play(getIntent().getStringExtra(IntentExtras.get("url")));
	}

	protected void play(String url) {
		if (Utils.isEmpty(url)) {
			error();
		} else {
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
	}

	protected void error() {
		MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
		finish();
	}
}
