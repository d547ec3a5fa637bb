/*
 * Plays a single YouTube video. It reads the video id from the intent extras and, if the id is
 * empty, shows an error toast and closes. Otherwise it creates a player view, starts its
 * initialization with the API key, and centers the view in the content container. When
 * initialization succeeds, the video is loaded and played unless the player was restored. When it
 * fails, a recoverable error shows the library's recovery dialog and any other error shows a
 * toast. Coming back from that dialog starts initialization again.
 */
package com.zalralor.app_1588.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class YouTube extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
	public static final String TAG = YouTube.class.getName();

	/**
	 * Request code for the recovery dialog, which onActivityResult matches to decide whether to
	 * retry.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	
	private YouTubePlayerView youTubeView;
	private String videoId;
	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_layout);
		
		// Get the intent extras
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			videoId = extras.getString(IntentExtras.get("videoId"));
		}
		
		//Handle broken YouTube URLs
		if (Utils.isEmpty(videoId)) {
			MoroToast.makeText(getString(R.string.error), Toast.LENGTH_SHORT);
			// On this path youTubeView stays null, and no player is ever created.
			finish();
			
		} else {
			// Initializing a new instance of the YouTube player
			youTubeView = new YouTubePlayerView(this);
			youTubeView.initialize(getString(R.string.api_key), this);

			// Add the YouTube player to the view hierarchy of the activity
			RelativeLayout container = (RelativeLayout)findViewById(R.id.content);
			container.setGravity(Gravity.CENTER);
			container.addView(youTubeView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	

	@Override
	public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer player,
			final boolean wasRestored) {
		// A restored player resumes its own state, so loading the video again would restart
		// playback.
		if (!wasRestored) {
			player.addFullscreenControlFlag(4);
			player.loadVideo(videoId);
			player.play();
		}
	}
	
	

	@Override
	public void onInitializationFailure(final YouTubePlayer.Provider provider, final YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			MoroToast.makeText(getString(R.string.error), Toast.LENGTH_SHORT);
		}
	}

	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Initialization is retried whatever resultCode the dialog returned. youTubeView is set
		// here because the dialog can only appear after initialize was called on it.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization if user performed a recovery action
			youTubeView.initialize(getString(R.string.api_key), this);
		}
	}


}
