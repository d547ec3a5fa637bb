package com.garvevo.mobilesdk.vast.player;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;

/**
 * Interface to implement if you want to listen to progress, playback, fullscreen, error and overlay events.
 */
public interface VideoPlayerListener {
    /**
     * Notifies the VideoPlayer progress as a percentage of total video played.
     *
     * @param videoProgress {@link VideoProgress}
     */
    void onProgressChanged(VideoProgress videoProgress);

    /**
     * This method is triggered whenever the video playback state changes.
     *
     * @param isPlaying      True for play, false for pause.
     * @param isFullscreen   True if the playback is in a fullscreen view.
     */
    void onPlaybackChanged(boolean isPlaying, boolean isFullscreen);

    /**
     * This method is triggered whenever an ad has been successfully loaded and counts as an impression.
     */
    void onImpression();

    /**
     * Notifies listeners when entering and leaving fullscreen mode.
     *
     * @param fullscreen True if fullscreen is on, false if it's off.
     */
    void onFullscreenStateChanged(boolean fullscreen);

    /**
     * Notifies the listener when something goes wrong and passes the error that occurred.
     *
     * @param exception The error that occurred.
     */
    void onError(Exception exception);

    /** Non-Linear events related to the content. **/
    /*
    * This method triggers on non-linear overlays clicks when they reach the browser.
    * NOTE: onClose tracking event is not triggered when clicking. This one is better
    * because we detect the real external browser being triggered.
    */
    void onOverlayClicked(Ad ad);

    /**
     * These tracking show the overlay status.
     *
     * @param trackingEventType The overlay tracking event.
     * @param ad The ad shown by the overlay.
     */
    void onOverlayTrackingEvent(TrackingEventType trackingEventType, Ad ad);

    /**
     *
     * Triggers when the overlay failed to load or to trigger
     *
     * @param ad The ad shown by the overlay.
     */
    void onOverlayFailed(Ad ad);
}
