/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player.*), a player service that
 * can't be had here. The YouTube service is missing on this device, so initializing always fails with
 * SERVICE_MISSING and the view stays empty.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
