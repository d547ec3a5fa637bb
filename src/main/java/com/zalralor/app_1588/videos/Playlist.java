package com.zalralor.app_1588.videos;

import android.content.Intent;
import android.os.Bundle;

import com.zalralor.constants.IntentExtras;

/**
 * One video playlist (PlaylistsViewController, guid = the playlist's group id): Videos in playlist mode.
 */
public class Playlist extends Videos {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra(IntentExtras.get("groupId"), intent.getStringExtra(IntentExtras.get("guid")));
		intent.putExtra(IntentExtras.get("hideTabs"), true);
		super.onCreate(savedInstanceState);
	}
}
