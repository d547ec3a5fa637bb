package com.zalralor.app_1588.videos;

import android.util.Log;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.Providers;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays a Brightcove video (extras bcVideoId, bcToken): Brightcove's media API gives the video's url,
 * which plays full screen.
 */
public class BrightCove extends GenericVideo {
	public static final String TAG = BrightCove.class.getName();

	@Override
	protected void loadVideo() {
		final String url = String.format(Providers.BC_SERVICE,
				getIntent().getStringExtra(IntentExtras.get("bcVideoId")),
				getIntent().getStringExtra(IntentExtras.get("bcToken")));

		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String videoUrl = findVideoUrl(HttpClient.get().makeHttpGetRequestGetString(url));
				handler.post(new Runnable() {
					public void run() {
						play(videoUrl);
					}
				});
			}
		}, Strings.build(TAG, "->", "loadVideo()")).start();
	}

	/**
	 * @return the video's flvurl, else the url of its first rendition; null when the reply has neither
	 */
	private String findVideoUrl(String reply) {
		try {
			JSONObject video = new JSONObject(reply);
			for (Iterator<String> keys = video.keys(); keys.hasNext();) {
				String key = keys.next();
				if (key.equalsIgnoreCase("flvurl") && video.optString(key).length() > 0) {
					return video.getString(key);
				}
			}
			JSONArray renditions = video.optJSONArray("renditions");
			if (renditions != null && renditions.length() > 0) {
				return renditions.getJSONObject(0).optString("url", null);
			}
		} catch (Exception e) {
			Log.e(TAG, "Unreadable Brightcove reply", e);
		}
		return null;
	}
}
