/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player.*), a player service that
 * can't be had here: the activity that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
