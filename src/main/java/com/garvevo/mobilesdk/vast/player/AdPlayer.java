/*
 * Plays a single VAST linear ad and turns player events into ad-level callbacks that always carry
 * the current Ad. setAd picks one media file by network type, registers the quartile notifications
 * and hands the file's URI to the base player. Progress, error, fullscreen and impression events
 * from the base player arrive at the private videoPlayerListener, which forwards them to the
 * optional AdPlayerListener. A tap on the video layout leaves fullscreen first and then reports
 * the click. Every forward checks the AdPlayerListener for null, so events before
 * setAdPlayerListener are dropped.
 */
package com.garvevo.mobilesdk.vast.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;

import java.util.List;

/**
 * This class represents a video player capable of playing VAST based linear advertisements.
 */
public class AdPlayer extends VideoPlayer {
    private static final LogUtil LOGGER = LogUtil.getInstance(AdPlayer.class);

    /**
     * Optional receiver of ad events; every callback below checks it for null before use.
     */
    private AdPlayerListener adPlayerListener;
    /**
     * Ad set by setAd and passed back with every callback; it stays null until setAd is called.
     */
    private Ad ad;
    private View.OnClickListener adClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fullscreen is left before the click is reported, so the listener gets control with
            // the player in its normal layout.
            if (isFullscreen()) setFullscreen(false);
            if (adPlayerListener != null) adPlayerListener.onVideoClicked(ad);
        }
    };

    public AdPlayer(Context context) {
        super(context);
        // Seek and pause controls are hidden, so viewer input only comes through the click
        // handler.
        setControlsEnabled(false);

        // The videoPlayerListener field is already set here, because instance field initializers
        // run before the constructor body.
        setVideoPlayerListener(videoPlayerListener);
        // The whole video area counts as the ad's click target.
        getVideoLayout().setOnClickListener(adClickedListener);
    }

    @Override
    protected String getLogTag() {
        return AdPlayer.class.getSimpleName();
    }

    public void setAdPlayerListener(AdPlayerListener listener) {
        adPlayerListener = listener;
    }

    /**
     * Must run before playback: it stores the ad that later callbacks report and starts loading
     * the chosen media file.
     */
    public void setAd(Ad ad) {
        this.ad = ad;

        // Listen for quartiles to fire the tracking events.
        registerProgressNotifications(VideoProgress.FIRSTQUARTILE, VideoProgress.MIDPOINT, VideoProgress.THIRDQUARTILE);

        // Assumes the first creative of the InLine is a Linear; that cast also drives the media
        // file choice below.
        Linear linear = (Linear) ad.getInLine().getCreatives().get(0);
        MediaFile mediaFile = filterMediaFileByNetwork(ad);
        LOGGER.d("Starting preroll: length=" + linear.getDuration() + ", mime=" + mediaFile.getMimeType());
        super.setVideoURI(mediaFile.getUri());
    }

    /**
     * Picks the single file to play. With one file it is returned as is. With several, Wi-Fi picks
     * the highest bitrate and any other network (or none) picks the lowest. For example, bitrates
     * 800, 2000 and 400 give 2000 on Wi-Fi and 400 otherwise. Strict comparisons keep the earlier
     * file on a tie.
     */
    private MediaFile filterMediaFileByNetwork(Ad ad) {
        Linear linear = (Linear) ad.getInLine().getCreatives().get(0);
        List<MediaFile> mediaFiles = linear.getMediaFiles();
        MediaFile chosenFile = mediaFiles.get(0);
        if (mediaFiles.size() > 1) {
            // When we have more than one, check if it is on Wifi or cellular. Load better quality in Wifi.
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A null active network, as with no connection, is treated like cellular and takes the
            // lowest bitrate.
            boolean isConnectedWifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

            if (isConnectedWifi) {
                // Look for the biggest bitrate.
                for (int i = 1; i < mediaFiles.size(); i++) {
                    MediaFile mf = mediaFiles.get(i);
                    if (mf.getBitrate() > chosenFile.getBitrate()) chosenFile = mf;
                }
            } else {
                // Look for the lowest bitrate.
                for (int i = 1; i < mediaFiles.size(); i++) {
                    MediaFile mf = mediaFiles.get(i);
                    if (mf.getBitrate() < chosenFile.getBitrate()) chosenFile = mf;
                }
            }
        }
        return chosenFile;
    }

    /**
     * Bridge from base player events to AdPlayerListener; overlay callbacks are left empty because
     * a linear ad has no overlays.
     */
    private VideoPlayerListener videoPlayerListener = new VideoPlayerListener() {

        @Override
        public void onProgressChanged(VideoProgress videoProgress) {
            if (adPlayerListener == null) return;

            // Each progress value maps to its VAST tracking event; START and any other value send
            // nothing.
            switch (videoProgress) {
                case FIRSTQUARTILE:
                    adPlayerListener.onTrackingEvent(TrackingEventType.firstQuartile, ad);
                    break;
                case MIDPOINT:
                    adPlayerListener.onTrackingEvent(TrackingEventType.midpoint, ad);
                    break;
                case THIRDQUARTILE:
                    adPlayerListener.onTrackingEvent(TrackingEventType.thirdQuartile, ad);
                    break;
                // END is reported as the VAST complete event.
                case END:
                    adPlayerListener.onTrackingEvent(TrackingEventType.complete, ad);
                    break;
            }
        }

        @Override
        public void onError(Exception e) {
            if (adPlayerListener != null) adPlayerListener.onError(e, ad);
        }

        @Override
        public void onFullscreenStateChanged(boolean state) {
            if (adPlayerListener != null) adPlayerListener.onFullscreenStateChanged(ad, state);
        }

        @Override
        public void onImpression() {
            // The base player's impression signal is reported as the ad having loaded.
            if (adPlayerListener != null) adPlayerListener.onVideoLoaded(ad);
        }

        @Override
        public void onPlaybackChanged(boolean isPlaying, boolean isFullscreen) {
        }

        @Override
        public void onOverlayClicked(Ad ad) {
        }

        @Override
        public void onOverlayTrackingEvent(TrackingEventType trackingEventType, Ad ad) {
        }

        @Override
        public void onOverlayFailed(Ad ad) {
        }
    };

    /**
     * Callbacks an ad host implements; each one receives the Ad given to setAd.
     */
    public interface AdPlayerListener {
        void onVideoClicked(Ad ad);
        void onTrackingEvent(TrackingEventType type, Ad ad);
        void onError(Exception exception, Ad ad);
        void onFullscreenStateChanged(Ad ad, boolean fullscreen);
        void onVideoLoaded(Ad ad);
    }
}
