/*
 * Plays the main content video and shows non-linear overlay ads at set playback times.
 * setVideoPlayerListener stores the caller's listener but gives the base player a proxy, which
 * forwards every event and also drives a PlaybackTimer and the overlay set. On impression, if
 * setNonLinearAds supplied entries, the timer's background thread adds up unpaused playback time
 * every 500 ms. It removes each due entry from the map and builds its overlay on the UI thread.
 * Pause and resume events from playback reach both the timer and the overlays, while END, an error
 * or stop() remove the overlays and stop the timer. The proxy calls the stored listener without a
 * null check, so setVideoPlayerListener must be called before playback starts.
 */
package com.garvevo.mobilesdk.vast.player;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mraid.MRAIDController;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.vast.player.overlay.NonLinearOverlay;
import com.garvevo.mobilesdk.vast.player.overlay.NonLinearOverlayCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContentPlayer extends VideoPlayer {
    private static final LogUtil LOGGER = LogUtil.getInstance(ContentPlayer.class);

    /* Non-linear ads.*/
    private Set<NonLinearOverlay> overlays = new HashSet<>();
    /**
     * Keys are trigger times in milliseconds of elapsed unpaused playback; entries are removed as
     * they fire, so each list is shown once.
     */
    private Map<Long, List<Ad>> nonLinearAds;
    /**
     * Non-null only while a timer runs; END and stop() reset it to null so a later impression can
     * start a new one.
     */
    private PlaybackTimer playbackTimer;

    private VideoPlayerListener videoPlayerListener;

    public ContentPlayer(Context context) {
        super(context);
    }

    @Override
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        // Use a proxy listener to intercept some non-linear events.
        videoPlayerListener = listener;
        // The base player only sees the proxy, which then calls the stored listener.
        super.setVideoPlayerListener(proxy);
    }

    @Override
    protected String getLogTag() {
        return ContentPlayer.class.getSimpleName();
    }

    /**
     * A MIDPOINT notification lets the listener start loading a midroll halfway through.
     */
    public void setMidrollEnabled() {
        // Listen to midpoint to trigger loading for the midroll.
        registerProgressNotifications(VideoProgress.MIDPOINT);
    }

    public void setNonLinearAds(Map<Long, List<Ad>> ads) {
        nonLinearAds = ads;
    }

    /**
     * Called from the timer thread, so the overlay is built on the UI thread; this needs the
     * Context to be an Activity.
     */
    private void loadNonLinear(Ad ad) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First, set dimensions according to player max size.
                MRAIDController.Dimensions dimensions = new MRAIDController.Dimensions();
                // The overlay gets the player's size at trigger time as its maximum size.
                dimensions.width = getWidth();
                dimensions.height = getHeight();

                // Only the first non-linear of the first creative is shown, as a static resource.
                NonLinear nonLinear = ((NonLinearAds) ad.getInLine().getCreatives().get(0)).getNonLinears().get(0);
                StaticResource staticResource = (StaticResource) nonLinear.getResource();

                LOGGER.d("Triggering non-linear: " + staticResource.getCreativeType() + " at: " + staticResource.getUri());

                NonLinearOverlay overlay = new NonLinearOverlay(getContext(), ad, dimensions);
                overlay.setNonLinearOverlayCallback(new NonLinearOverlayCallback() {
                    @Override
                    public void onClose(NonLinearOverlay overlay) {
                        removeOverlay(overlay);
                    }

                    @Override
                    public void onExternalBrowserLaunched(NonLinearOverlay overlay) {
                        pause();
                        removeOverlay(overlay);
                        // The content is paused and the overlay removed before the click is
                        // reported, so the viewer returns to a paused video.
                        proxy.onOverlayClicked(overlay.getAd());
                    }

                    @Override
                    public void onFailed(NonLinearOverlay overlay) {
                        removeOverlay(overlay);
                        proxy.onOverlayFailed(overlay.getAd());
                    }

                    @Override
                    public void onTrackingEvent(TrackingEventType event, NonLinearOverlay overlay) {
                        proxy.onOverlayTrackingEvent(event, overlay.getAd());
                    }
                });
                // Adding the overlay to the set lets pause, resume and clearNonLinearOverlays
                // reach it.
                overlays.add(overlay);
                getVideoLayout().addView(overlay);
            }
        });
    }

    private void removeOverlay(final NonLinearOverlay overlay) {
        // Remove from main thread.
        post(new SafeRunnable() {
            @Override
            public void safeRun() {
                // The parent check skips overlays that are already detached, for example by
                // clearNonLinearOverlays.
                if (overlay.getParent() != null) getVideoLayout().removeView(overlay);
            }
        });
    }

    /**
     * Stops and detaches every overlay, then empties the set; the END, error and stop() paths all
     * call it.
     */
    private void clearNonLinearOverlays() {
        for (NonLinearOverlay overlay : overlays) {
            overlay.stop();
            getVideoLayout().removeView(overlay);
        }
        overlays.clear();
    }

    @Override
    public void stop() {
        // The base player is stopped before the overlays and timer are torn down.
        super.stop();

        clearNonLinearOverlays();
        if (playbackTimer != null) {
            playbackTimer.stop();
            playbackTimer = null;
        }
    }

    private class PlaybackTimer {
        private long elapsedTime = 0;
        private AtomicBoolean canRun = new AtomicBoolean(true);
        private AtomicBoolean isPaused = new AtomicBoolean(false);
        /**
         * Loop for the background thread: each 500 ms tick adds the time since the last tick,
         * unless paused. A paused tick still moves start forward, so paused time is never counted.
         */
        private SafeRunnable clock = new SafeRunnable() {
            @Override
            public void safeRun() {
                long start = System.currentTimeMillis();
                while (canRun.get()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long end = System.currentTimeMillis();
                    if (!isPaused.get()) {
                        // Example: with a trigger key of 1500 and no pauses, ticks give roughly
                        // 500, 1000 and 1500 ms, and that entry fires on the third tick.
                        elapsedTime += (end - start);
                        LOGGER.d("PlaybackTimer elapsed time: " + elapsedTime + "ms.");
                        // Check if must load any non-linear here.
                        List<Long> triggerTimes = new ArrayList<>(nonLinearAds.keySet());
                        for (long time : triggerTimes) {
                            // The scan stops at the first trigger time that is still ahead of the
                            // elapsed time; that key is checked again on a later tick.
                            if (time > elapsedTime) break;
                            List<Ad> ads = nonLinearAds.remove(time);
                            for (Ad ad : ads) {
                                loadNonLinear(ad);
                            }
                        }

                        // The loop ends once every entry has fired.
                        if (nonLinearAds.size() < 1) canRun.set(false);
                    }
                    start = end;
                }
            }
        };

        /**
         * Each call starts a new thread that runs the clock loop.
         */
        public void start() {
            canRun.set(true);
            isPaused.set(false);
            new Thread(clock).start();
        }

        public void pause() {
            // Pause and resume only take effect while the loop is running.
            if (canRun.get()) isPaused.set(true);
        }

        public void resume() {
            if (canRun.get()) isPaused.set(false);
        }

        public void stop() {
            canRun.set(false);
        }
    }

    // This listener acts as a proxy for non-linear listener and normal video listener.
    private VideoPlayerListener proxy = new VideoPlayerListener() {
        @Override
        public void onProgressChanged(VideoProgress videoProgress) {
            // Every event goes to the caller's listener before the proxy does its own work.
            videoPlayerListener.onProgressChanged(videoProgress);

            // At the end of the content, the overlays are removed and the timer is stopped and
            // dropped.
            if (videoProgress == VideoProgress.END) {
                clearNonLinearOverlays();
                if (playbackTimer != null) {
                    playbackTimer.stop();
                    playbackTimer = null;
                }
            }
        }

        @Override
        public void onPlaybackChanged(boolean isPlaying, boolean isFullscreen) {
            videoPlayerListener.onPlaybackChanged(isPlaying, isFullscreen);

            // Without a timer, the overlays are not paused or resumed here either.
            if (playbackTimer == null) return;
            if (isPlaying) {
                playbackTimer.resume();
                for (NonLinearOverlay overlay : overlays) {
                    overlay.resume();
                }
            } else {
                playbackTimer.pause();
                for (NonLinearOverlay overlay : overlays) {
                    overlay.pause();
                }
            }
        }

        @Override
        public void onImpression() {
            videoPlayerListener.onImpression();

            /* If we have non-linear ads, start the playback timer */
            if (nonLinearAds != null && nonLinearAds.size() > 0 && playbackTimer == null) {
                playbackTimer = new PlaybackTimer();
                playbackTimer.start();
            }
        }

        @Override
        public void onFullscreenStateChanged(boolean state) {
            videoPlayerListener.onFullscreenStateChanged(state);
        }

        @Override
        public void onError(Exception e) {
            // The overlays are removed before the caller hears about the error.
            clearNonLinearOverlays();
            videoPlayerListener.onError(e);
        }

        @Override
        public void onOverlayClicked(Ad ad) {
            videoPlayerListener.onOverlayClicked(ad);
        }

        @Override
        public void onOverlayTrackingEvent(TrackingEventType type, Ad ad) {
            videoPlayerListener.onOverlayTrackingEvent(type, ad);
        }

        @Override
        public void onOverlayFailed(Ad ad) {
            videoPlayerListener.onOverlayFailed(ad);
        }
    };
}
