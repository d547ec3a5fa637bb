/*
 * Shows a full-screen black overlay on the activity's content frame. The overlay holds a new
 * VideoView for a URL, a caller's VideoView, or any other view, together with a close button. The
 * three constructors share the same setup, and the overlay swallows touches so views beneath it
 * stay inert. The expected order is: construct, optionally setVideoPlaybackProperties, then
 * startVideo, which stores the callback and may start playback. The MediaPlayer listeners read the
 * properties only when their events fire; null properties mean autoplay, controls shown, exit on
 * finish, no loop and sound on.
 */
package com.garvevo.mobilesdk.view.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.mraid.MRAIDUtilityController;
import com.garvevo.mobilesdk.view.internal.DefaultCloseButton;

public class MRAIDVideoPlayer
{
    private VideoView           videoView;
    private FrameLayout         contentView;
    private RelativeLayout      videoLayout;
    private MediaController     mediaController;
    /**
     * Null means the defaults: autoplay, controls shown, exit on finish, no loop and sound on.
     */
    private VideoPlaybackProperties videoPlaybackProperties                  ;
    /**
     * Assigned only in startVideo, so events that fire before that call are not reported.
     */
    private MRAIDVideoPlayerCallback videoPlayerCallback;

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            if (videoPlaybackProperties == null || videoPlaybackProperties.exitOnFinish)
            {
                MRAIDVideoPlayer.this.close();
            }
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {
            // Removes the overlay directly rather than through close(), so only onError is called,
            // never onClose. Returning true marks the error as handled, which stops MediaPlayer
            // from also calling the completion listener.
            contentView.removeView(videoLayout);
            if (videoPlayerCallback != null)
            {
                videoPlayerCallback.onError();
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer)
        {
            // Looping and mute can be applied only once the MediaPlayer is prepared, so properties
            // set after this point do not change them.
            if (videoPlaybackProperties != null && videoPlaybackProperties.loop)
            {
                mediaPlayer.setLooping(true);
            }

            if (videoPlaybackProperties != null && videoPlaybackProperties.audioMuted)
            {
                mediaPlayer.setVolume(0f, 0f);
            }

            if (videoPlayerCallback != null)
            {
                // Reported only if startVideo has already stored a callback; if preparation
                // finishes first, onStart is never called.
                videoPlayerCallback.onStart();
            }
        }
    };



    /**
     * Plays a URL; this is the only constructor that creates a MediaController, so startVideo can
     * show controls only for players built here.
     */
    public MRAIDVideoPlayer(ViewGroup parentView, String url, MRAIDUtilityController mraidUtilityController)
    {
        Drawable background     = new ColorDrawable(parentView.getContext().getResources().getColor(android.R.color.black));
        videoView               = new VideoView(parentView.getContext());

        // The overlay is attached to the root's android.R.id.content frame, which must be a
        // FrameLayout, not to parentView itself, so it covers the whole activity content.
        contentView             = (FrameLayout) parentView.getRootView().findViewById(android.R.id.content);
        videoLayout             = new RelativeLayout(parentView.getContext());

        videoLayout.setBackgroundDrawable(background);

        // Swallow touches so they don't reach views below the player
        videoLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        RelativeLayout.LayoutParams     relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The video fills and is centred in the overlay.
        videoLayout.addView(videoView, relativeParams);

        // The close button is added after the video, so it is drawn above it. With no layout rules
        // it sits at the top-left at its own size.
        setCloseBtn(parentView.getContext(), mraidUtilityController);

        FrameLayout.LayoutParams    contentParams   = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.topMargin                     = 0;
        contentParams.leftMargin                    = 0;

        contentView.addView(videoLayout, contentParams);

        videoView.setVideoURI(Uri.parse(url));
        mediaController = new MediaController(parentView.getContext());
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnPreparedListener(onPreparedListener);
        videoLayout.requestFocus();
    }

    /**
     * Call before preparation for loop and mute to apply, and before startVideo for autoplay and
     * controls.
     */
    public void setVideoPlaybackProperties(VideoPlaybackProperties videoPlaybackProperties)
    {
        this.videoPlaybackProperties = videoPlaybackProperties;
    }

    /**
     * Plain holder whose fields the enclosing listeners read directly.
     */
    public static class VideoPlaybackProperties
    {
        private boolean audioMuted;
        private boolean autoPlay;
        private boolean loop;
        private boolean exitOnFinish;
        private boolean controlsVisible;

        public boolean isAudioMuted()
        {
            return audioMuted;
        }

        public boolean isControls()
        {
            return controlsVisible;
        }

        public void setControls(boolean controls)
        {
            this.controlsVisible = controls;
        }

        public void setAudioMuted(boolean audioMuted)
        {
            this.audioMuted = audioMuted;
        }

        public boolean isAutoPlay()
        {
            return autoPlay;
        }

        public void setAutoPlay(boolean autoPlay)
        {
            this.autoPlay = autoPlay;
        }

        public boolean isLoop()
        {
            return loop;
        }

        public void setLoop(boolean loop)
        {
            this.loop = loop;
        }

        public boolean isExitOnFinish()
        {
            return exitOnFinish;
        }

        public void setExitOnFinish(boolean exitOnFinish)
        {
            this.exitOnFinish = exitOnFinish;
        }

        public VideoPlaybackProperties(boolean audioMuted, boolean autoPlay, boolean loop, boolean exitOnFinish, boolean controls)
        {
            this.audioMuted = audioMuted;
            this.autoPlay = autoPlay;
            this.loop = loop;
            this.exitOnFinish = exitOnFinish;
            this.controlsVisible = controls;
        }

        /**
         * All flags start false, which differs from null properties: no autoplay, no controls, and
         * the overlay stays open when playback finishes.
         */
        public VideoPlaybackProperties()
        {

        }
    }

    /**
     * The caller must set the video source. No MediaController is created, so startVideo never
     * shows controls for this player.
     */
    public MRAIDVideoPlayer(ViewGroup parentView, VideoView videoView, MRAIDUtilityController mraidUtilityController)
    {
        Drawable background     = new ColorDrawable(parentView.getContext().getResources().getColor(android.R.color.black));
        this.videoView          = videoView;
        contentView             = (FrameLayout) parentView.getRootView().findViewById(android.R.id.content);
        videoLayout             = new RelativeLayout(parentView.getContext());
        videoLayout.setBackgroundDrawable(background);
        videoLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        RelativeLayout.LayoutParams     relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoLayout.addView(videoView, relativeParams);
        setCloseBtn(parentView.getContext(), mraidUtilityController);

        FrameLayout.LayoutParams    contentParams   = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.topMargin                     = 0;
        contentParams.leftMargin                    = 0;

        contentView.addView(videoLayout, contentParams);

        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnPreparedListener(onPreparedListener);

        videoLayout.requestFocus();
    }


    /**
     * videoView stays null and no MediaPlayer listeners are set, so startVideo starts nothing and
     * no onStart, onError or automatic close ever fires; only the close button dismisses it.
     */
    public MRAIDVideoPlayer(ViewGroup parentView, View customHtml5Video, MRAIDUtilityController mraidUtilityController)
    {
        Drawable background     = new ColorDrawable(parentView.getContext().getResources().getColor(android.R.color.black));

        contentView             = (FrameLayout) parentView.getRootView().findViewById(android.R.id.content);
        videoLayout             = new RelativeLayout(parentView.getContext());
        videoLayout.setBackgroundDrawable(background);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        videoLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoLayout.addView(customHtml5Video, relativeParams);
        setCloseBtn(parentView.getContext(), mraidUtilityController);

        FrameLayout.LayoutParams    contentParams   = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.topMargin                     = 0;
        contentParams.leftMargin                    = 0;

        contentView.addView(videoLayout, contentParams);

        videoLayout.requestFocus();
    }

    private void close()
    {
        // Only removes the overlay, without stopping playback; the close button stops playback
        // itself before calling this.
        contentView.removeView(videoLayout);
        if (videoPlayerCallback != null)
        {
            videoPlayerCallback.onClose();
        }
    }

    private void setCloseBtn(Context context, final MRAIDUtilityController mraidUtilityController)
    {
        DefaultCloseButton closeBtn = new DefaultCloseButton(context);

        videoLayout.addView(closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Null when the overlay was built around a custom view.
                if (videoView != null)
                {
                    videoView.stopPlayback();
                }

                close();
            }
        });
    }

    public void startVideo(MRAIDVideoPlayerCallback callback)
    {
        videoPlayerCallback = callback;

        // With properties where autoPlay is false, the video stays paused until the user uses the
        // controls.
        if (videoView != null && (videoPlaybackProperties == null || videoPlaybackProperties.autoPlay))
        {
            videoView.start();
        }

        if (mediaController != null && (videoPlaybackProperties == null || videoPlaybackProperties.controlsVisible))
        {
            mediaController.show();
        }
    }

    public interface MRAIDVideoPlayerCallback
    {
        void onClose();
        void onStart();
        void onError();
    }
}
