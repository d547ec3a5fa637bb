/*
 * Plays one recorded clip in two network steps. onCreate asks the channel's getstream for the
 * clip's guid; the answer goes to connectionReceivedData, which hands the stream to the parser.
 * The parser then calls parsingDone with the playable link, or parsingFailed. A failed connection
 * also ends in parsingFailed. Either way the progress bar is hidden on the UI thread: once the
 * video is prepared, or at once on failure, which leaves the video view empty.
 */
package com.bridalio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Plays a recorded clip of a channel (extras "video_name": the channel's name as in its API host,
 * "selected_video": a Bundle with the VideoItem "selectedVideo"). The clip's stream link comes from the channel's
 * getstream with the clip's id.
 */
public class RecordedVideoscreenActivity extends Activity implements LSHttpConnectionDelegate, LSXmlParserDelegate {

	VideoItem video;
	VideoView videoView;
	ProgressBar progress;
	LSXmlParser xmlParser = new LSXmlParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourseParser.parcelHelper.getLayoutId("full_screen_video"));
		videoView = (VideoView) findViewById(ResourseParser.parcelHelper.getItemId("videoViewFs"));
		progress = (ProgressBar) findViewById(ResourseParser.parcelHelper.getItemId("load_progressbar_Fs"));

		Bundle extras = getIntent().getExtras();
		// Both extras must be present: the Bundle under "selected_video" and the VideoItem inside
		// it. The guid and name read below come from this item.
		video = (VideoItem) extras.getBundle("selected_video").getSerializable("selectedVideo");
		LSHttpConnection connection = new LSHttpConnection();
		connection.delegate = this;
		// The host is built from the "video_name" extra. The clip's guid is URL-encoded into the
		// id query parameter.
		connection.url = "http://x" + extras.getString("video_name") + "x.api.channel.bridalio.com/2.0/getstream?id="
				+ URLEncoder.encode(video.guid);
		connection.setAdditionalInfo("recordedvideolink");
		connection.requestData(true);
	}

	@Override
	protected void onPause() {
		// Stops the clip and releases its player when the screen leaves the foreground.
		videoView.stopPlayback();
		super.onPause();
	}

	public void connectionReceivedData(LSHttpConnection connection, InputStream stream, Object additionalInfo) {
		xmlParser.setDelegate(this);
		xmlParser.getRecordedVideoLink(stream);
	}

	public void connectionDataReceivingFailed(LSHttpConnection connection, Exception ex) {
		parsingFailed(ex);
	}

	/**
	 * The link arrives as an Object and must be the stream URL as a String. runOnUiThread lets the
	 * view work run correctly whatever thread the parser calls back on.
	 */
	public void parsingDone(Object link, Object additionalInfo) {
		final String url = (String) link;
		runOnUiThread(new Runnable() {
			public void run() {
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						// The progress bar stays visible until the player has buffered enough to
						// prepare, not just until the link is known.
						progress.setVisibility(View.INVISIBLE);
					}
				});
				videoView.setVideoURI(Uri.parse(url));
				videoView.start();
			}
		});
	}

	public void parsingFailed(Exception ex) {
		Log.e("RecordedVideoscreen", "No stream for " + video.name + ": " + ex);
		runOnUiThread(new Runnable() {
			public void run() {
				progress.setVisibility(View.INVISIBLE);
			}
		});
	}
}
