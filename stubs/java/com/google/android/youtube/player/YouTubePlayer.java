/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player.*), a player service that
 * can't be had here. No player is ever handed out (see YouTubePlayerView).
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void addFullscreenControlFlag(int controlFlag);

    void loadVideo(String videoId);

    void play();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
