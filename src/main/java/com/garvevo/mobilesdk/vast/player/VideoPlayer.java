package com.garvevo.mobilesdk.vast.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.view.internal.DefaultCloseButton;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base video player class that provides basic video playing capabilities backed by a
 * finite state machine that treats various types of cases and their corresponding side-effects.
 * The events involved are declared into the {@link VideoEvent} enum and the corresponding states
 * can be seen in {@link VideoState}.
 */
public abstract class VideoPlayer extends RelativeLayout {

	//  the id of the fullscreen layout
    private static final int FULLSCREEN_ID = 11223344;
    // the id of the video view component that plays the video
    private static final int INTERNAL_VIDEO_VIEW_ID = 230018890;
    // the midroll trigger default
    private static final int DEFAULT_MIDROLL_START_TIME = -1;
    
    // the main layout component that holds the video view
    private RelativeLayout videoLayout;
    /**
     * This is null whenever the player is not in fullscreen.
     */
    private RelativeLayout fullscreenView;
    
    // the field that tracks the 'supposed' current progress of the currently playing video (one of {@link VideoProgress} values);
    // NOTE: this field's value is reset automatically on certain scenarios - e.g. replay or setVideoURI, in these cases it is set to null.
    private VideoProgress currentVideoProgress = VideoProgress.START;
    // a listener/event provider
    private VideoPlayerListener videoPlayerListener;
    // the video view UI component that plays video
    private InternalVideoView videoView;
    // the currently set video uri
    private String videoUri;        
    // the midpoint trigger timer used especially for streaming videos
    private Timer midpointTriggerTimer;    
    private ProgressThread progressThread;
    private VideoPlayerFSM stateMachine;

    // indicates if currently the player is in fullscreen mode or not
    private boolean fullscreen = false;
    // the last detected position of the video playback
    private int currentVideoPosition = 0;
    // indicates if the media engine prepared the video view for playback
    private AtomicBoolean isMediaPlayerPrepared = new AtomicBoolean(false);
    // the total duration of the current video
    private int duration;
    // indicates if the player is currently playing a streaming video
    private volatile boolean isStreamingVideo = false;    
    // indicates if controls are enabled in fullscreen mode or not; default is true
    private boolean controlsEnabled = true;    
    
    /**
     * Callback used for video player re-initialization
     */
    private Runnable reInitRunnable = new SafeRunnable() {
        @Override
        public void safeRun() {
            // reset the player flags and currentVideoPosition
            isMediaPlayerPrepared.set(false);
            isBuffered = false;
            
            // Like destroy(), except the midpoint timer and isStreamingVideo are left as they are.
            if (progressThread != null) {
            	progressThread.destroy();
                progressThread = null;
            }
            
            currentVideoPosition = 0;	
        }
    };
    
    /**
     * Callback used for opening the player in fullscreen mode directly.
     */
    private Runnable fullscreenInitRunnable = new Runnable() {
        @Override
        public void run() {
            toggleFullscreenMode();
            playRunnable.run();
            // Per the rules, FULLSCREEN_OPENED moves GOING_TO_FULLSCREEN on to PLAYING_FULLSCREEN.
            stateMachine.processEvent(VideoEvent.FULLSCREEN_OPENED);
        }    	
    };
    
    /**
     * Callback for finishing up a fullscreen video. This callback closes the fullscreen
     * video layout after finishing the video.
     */
    private Runnable finishFullscreenRunnable = new Runnable() {
		
		@Override
		public void run() {
			finishRunnable.run();
			exitFullscreenMode();
			// From CLOSING_FULLSCREEN, FINISH leads to FINISHED with no action, so the finish work
			// is not repeated.
			stateMachine.processEvent(VideoEvent.FINISH);
		}
	};
	
    /**
     * Callback for opening the player in fullscreen mode with a video that is paused.
     */
    private Runnable pausedFullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            toggleFullscreenMode();        	
            videoView.seekTo(currentVideoPosition);
            // This moves GOING_TO_FULLSCREEN on to PAUSED_FULLSCREEN without starting playback.
            stateMachine.processEvent(VideoEvent.FULLSCREEN_PAUSED_OPENED);
        }
    };
	
	/**
	 * Callback for opening the player in fullscreen mode with a video in playing state
	 */
	private Runnable playingFullscreenRunnable = new Runnable() {
		
		@Override
		public void run() {
            // The view is paused while it moves to the fullscreen parent. The position saved by
            // pauseRunnable is then sought and playback resumed.
            pauseRunnable.run();
            toggleFullscreenMode();        	
            videoView.seekTo(currentVideoPosition);
            resumeRunnable.run();
            stateMachine.processEvent(VideoEvent.FULLSCREEN_OPENED);
		}
	};

	/**
	 * Callback for closing the player in fullscreen mode with a video in paused state
	 */
	private Runnable closePausedFullscreenRunnable = new Runnable() {
		
		@Override
		public void run() {
			exitFullscreenMode();
            videoView.seekTo(currentVideoPosition);
			// This moves CLOSING_FULLSCREEN on to PAUSED.
			stateMachine.processEvent(VideoEvent.CLOSE_FULLSCREEN_PAUSED);
		}
	};
	
    /**
     * Callback for stoping the fullscreen video player right from fullscreen mode.
     */
    private Runnable stopFullscreenRunnable = new Runnable() {
		
		@Override
		public void run() {
			stopRunnable.run();
			exitFullscreenMode();
		}
	};
	
	/**
	 * Callback for closing the player in fullscreen mode with a video in playing state
	 */
	private Runnable closePlayingFullscreenRunnable = new Runnable() {
		
		@Override
		public void run() {
            // This is the same pause, move, seek and resume sequence as entering fullscreen, but
            // in the other direction.
            pauseRunnable.run();
			exitFullscreenMode();
            videoView.seekTo(currentVideoPosition);
            resumeRunnable.run();
            // This moves CLOSING_FULLSCREEN on to PLAYING.
            stateMachine.processEvent(VideoEvent.CLOSE_FULLSCREEN);
		}
	};	
    
    /**
     * Callback used for stop player; shuts down the progress thread
     */
    private Runnable stopRunnable = new Runnable() {
		
		@Override
		public void run() {
			destroy();
			videoView.stopPlayback();
		}
	};
	
    /**
     * Callback for audio/video playback finish.
     */
    private Runnable finishRunnable = new Runnable() {
		
		@Override
		public void run() {
			destroy();
			currentVideoProgress = VideoProgress.END;
			if (videoPlayerListener != null) {
				videoPlayerListener.onProgressChanged(VideoProgress.END);
			}
		}
	};
	
    /**
     * Callback used for playing the media player; sets up the video view and starts playback
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoUri == null) {
                throw new IllegalStateException("No Video URI was provided for the player.");
            }

            // initialize the video progress tracking thread
            startProgressThread();

            // reset the current progress to null when starting to play a video
            currentVideoProgress = null;

            // in case, for some reason, the videoView was removed from the component
        	// it will be re-initialized
            if (videoView.getParent() == null) {
            	// This builds a new videoView and videoLayout and adds them to this player.
            	initVideoView(getContext());
			}
        	
            videoView.setVideoURI(Uri.parse(videoUri));
            videoView.setOnCompletionListener(onCompletionListener);
            videoView.setOnPreparedListener(onPreparedListener);
            videoView.setOnErrorListener(onErrorListener);

            // start playing from the beginning
            videoView.seekTo(0);
            videoView.start();
        }
    };
    
    /**
     * Callback used for resuming the playback at the last currently known playing position
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {

        	// the resume is posted to the video view instead of being performed right away
            videoView.post(new Runnable() {
				
				@Override
				public void run() {
		            // notify playback changes
		            if (isFullscreen()) {
		            	// This requires a listener to be set. It is called without a null check.
		            	videoPlayerListener.onPlaybackChanged(true, true);
		            } else {
		            	videoPlayerListener.onPlaybackChanged(true, false);
		            }            
		
		            // initialize the video progress tracking thread
		            startProgressThread();
		
		            Log.d(getLogTag(), "resuming to:" + currentVideoPosition + ", buffer: " + videoView.getBufferPercentage());
		            videoView.seekTo(currentVideoPosition);    	
		            videoView.start();
				}
			});
        }
    };
    
    /**
     * Pause calback; stops the progress thread and the video view playback
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            // notify playback changes
            if (isFullscreen()) {
            	videoPlayerListener.onPlaybackChanged(false, true);
            } else {
            	videoPlayerListener.onPlaybackChanged(false, false);
            }            
            
            // pause the video player and update the current position
            videoView.pause();
            // The position is read after pausing so that resume and fullscreen changes continue
            // from this point.
            currentVideoPosition = videoView.getCurrentPosition();
            Log.d(getLogTag(), "paused, buffer: " + videoView.getBufferPercentage());
            
            // shut down the progress tracking thread
            if (progressThread != null) {
            	progressThread.destroy();
                progressThread = null;
            }
        }
    };
    
    /**
     * This is read and then cleared by initVideoProgressNotifications when the next video is
     * prepared.
     */
    private VideoProgress[] registeredVideoProgresses = null;
    /**
     * triggers when the video completes.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(getLogTag(), "playback complete");
            stateMachine.processEvent(VideoEvent.FINISH);
        }
    };
    /**
     * The callback fired when the video view is ready for video playback
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Integer division truncates to whole seconds. For example, 15500 ms logs as 15.
            Log.d(getLogTag(), "player prepared; duration:" + mp.getDuration() / 1000 + "seconds; canSeekForward: " + videoView.canSeekForward());

            // store the video duration
            duration = mp.getDuration();
            
            // a duration of 0 is considered to be a streaming video
            if (duration == 0) {
            	isStreamingVideo  = true;
            }

            // initialize the duration based on the corresponding progress events
            initVideoProgressNotifications(duration);
            // assign the buffering listener; buffering percentage shall be checked while buffering is player, for informational purposes atm.
            mp.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mp.setOnSeekCompleteListener(onSeekCompleteListener);
            mp.setOnInfoListener(onInfoListener);
            Log.d(getLogTag(),"VIDEO SIZE : " + mp.getVideoWidth() + "x" + mp.getVideoHeight());
            
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					Log.d(getLogTag(), "VIDEO SIZE CHANGED: " + width + "x" + height);
				}
			});

			// notify that the player was initialized
            isMediaPlayerPrepared.set(true);

            // for streaming videos the impression is notified as soon as the player is prepared
            if (isStreamingVideo) {
                if (videoPlayerListener != null) {
                    videoPlayerListener.onImpression();
                }
                
                // start the midpoint trigger timer
                Set<Integer> keys = progressMap.keySet();
                for (Integer key : keys) {
                	VideoProgress value = progressMap.get(key);
                	int trigger = key;
                	// Only a positive MIDPOINT time is scheduled. For streaming video this stands
                	// in for the polling that ProgressThread skips.
                	if(trigger > 0 && value == VideoProgress.MIDPOINT) {
		                midpointTriggerTimer = new Timer("StreamingVideoMidpointTriggerTimer");
		                TimerTask task = new TimerTask() {
		
		                    @Override
		                    public void run() {
		                        if (videoPlayerListener != null) {
		                            videoPlayerListener.onProgressChanged(VideoProgress.MIDPOINT);
		                        }
		                    }
		                };
		                // The delay is wall-clock time counted from onPrepared, not the playback
		                // position, so a pause does not hold it back. The task runs on the Timer's
		                // own thread.
		                midpointTriggerTimer.schedule(task, trigger);
		                Log.d(getLogTag(), "Midpoint task scheduled for: " + trigger + "ms");
                	}
				}
            }
        }
    };

    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.d(getLogTag(), "info: " + what + "," + extra);
			// Returning true tells MediaPlayer the info event was handled.
			return true;
		}
	};

    private boolean isBuffered = false;

	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // just listen to the buffering percentage, if it's 100 we are in a good position to start playback
            if (!isBuffered) { // logging/processing once, even if Android triggers this listener with a percentage higher than 1
            	Log.d(getLogTag(), "buffering: " + percent);
            	if (percent == 100) {
            		isBuffered = true;
            		if (videoPlayerListener != null) {
            		}
            	} 
            }
        }
    };
    
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener()  {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			int currentPosition = mp.getCurrentPosition();
			Log.d(getLogTag(), "seek complete: " + currentPosition);
			removeProgressNotificationsBeforeTime(currentPosition);		
		}
	};

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // shut down the midpoint trigger timer for streaming video
            if (midpointTriggerTimer != null) {
            	// The streaming midpoint timer is cancelled before the state change so no MIDPOINT
            	// fires after an error.
            	midpointTriggerTimer.cancel();
                midpointTriggerTimer = null;
                Log.d(getLogTag(), "Midpoint task timer stopped.");
            }
            
            // ERROR has rules only from PLAYING and PLAYING_FULLSCREEN, and both lead back to
            // INIT.
            stateMachine.processEvent(VideoEvent.ERROR);
            
            if (videoPlayerListener != null) {
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                        videoPlayerListener.onError(new Exception("Error in media player: MEDIA_ERROR_UNKNOWN, " + extra));
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: {
                        videoPlayerListener.onError(new Exception("Error in media player: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, " + extra));
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                        videoPlayerListener.onError(new Exception("Error in media player: MEDIA_ERROR_SERVER_DIED, " + extra));
                        break;
                    }
                    default: {
                        videoPlayerListener.onError(new Exception("Error in media player: " + what + ", " + extra));
                        break;
                    }
                }
            } else {
                Log.d(getLogTag(), "error: " + what + "," + extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };
    
    // the start time of the midroll event
    private int midrollStartTime =  DEFAULT_MIDROLL_START_TIME;
    
	// a tree map that stores the various notification triggers at different points in time.
	// keys represent time while values represent type of event
	private Map<Integer, VideoProgress> progressMap = new TreeMap<Integer, VideoProgress>();	
    
	public VideoPlayer(Context context) {
        super(context);
        
        initVideoView(context);
        initStateMachine();
    }    
	
	protected RelativeLayout getVideoLayout() {
		return videoLayout;
	}
	
	/**
	 * FILL_PARENT is the deprecated name for MATCH_PARENT.
	 */
	@SuppressWarnings("deprecation")
	private void initVideoView(Context context) {
        videoView = new InternalVideoView(context);
        videoView.setId(INTERNAL_VIDEO_VIEW_ID);
        
        videoView.setKeepScreenOn(true);
        videoView.setInternalVideoViewListener(new InternalVideoView.InternalVideoViewListener() {
			
			@Override
			public void onStart() {
				stateMachine.processEvent(VideoEvent.PLAY);
			}
			
			@Override
			public void onPause() {
				stateMachine.processEvent(VideoEvent.PAUSE);
			}
		});
        
        videoLayout = new RelativeLayout(context);
        
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(videoLayout, lp); 
        
        lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoLayout.addView(videoView, lp);        
        
        // create a transparent layer over the view layer
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoLayout.addView(frameLayout, lp);
	}
	
	public void setControlsEnabled(boolean controlsEnabled) {
		this.controlsEnabled = controlsEnabled;
	}
	
	public VideoProgress getCurrentVideoProgress() {
		return currentVideoProgress;
	}
	
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	
    	// Both INVISIBLE and GONE leave videoView INVISIBLE, so it keeps its place in the layout.
    	if (visibility == VISIBLE) {
    		videoView.setVisibility(VISIBLE);
    		videoView.invalidate();
    	} else {
    		videoView.setVisibility(INVISIBLE);
    		videoView.invalidate();
    	}
    }
	
    private void initStateMachine() {
        stateMachine = new VideoPlayerFSM();
        // initializations
        stateMachine.addRule(VideoState.INIT, VideoEvent.PLAY, VideoState.PLAYING, this.playRunnable);
        stateMachine.addRule(VideoState.INIT, VideoEvent.TRIGGER_FULLSCREEN, VideoState.GOING_TO_FULLSCREEN, this.fullscreenInitRunnable);
        
        // playing state
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.PAUSE, VideoState.PAUSED, this.pauseRunnable);
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.FINISH, VideoState.FINISHED, this.finishRunnable);
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.STOP, VideoState.FINISHED, this.stopRunnable);
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.TRIGGER_FULLSCREEN, VideoState.GOING_TO_FULLSCREEN, this.playingFullscreenRunnable);
        // Changing the URI while a video is loaded stops playback and returns to INIT.
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.SET_VIDEO_URL, VideoState.INIT, this.stopRunnable);
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.ERROR, VideoState.INIT, this.stopRunnable);
        
        // opening/closing fullscreen
        stateMachine.addRule(VideoState.GOING_TO_FULLSCREEN, VideoEvent.FULLSCREEN_OPENED, VideoState.PLAYING_FULLSCREEN, null);
        stateMachine.addRule(VideoState.GOING_TO_FULLSCREEN, VideoEvent.FULLSCREEN_PAUSED_OPENED, VideoState.PAUSED_FULLSCREEN, null);
        stateMachine.addRule(VideoState.CLOSING_FULLSCREEN, VideoEvent.CLOSE_FULLSCREEN, VideoState.PLAYING, null);
        stateMachine.addRule(VideoState.CLOSING_FULLSCREEN, VideoEvent.CLOSE_FULLSCREEN_PAUSED, VideoState.PAUSED, null);
        stateMachine.addRule(VideoState.CLOSING_FULLSCREEN, VideoEvent.FINISH, VideoState.FINISHED, null);
        
        // paused state
        stateMachine.addRule(VideoState.PAUSED, VideoEvent.PLAY, VideoState.PLAYING, this.resumeRunnable);
        stateMachine.addRule(VideoState.PAUSED, VideoEvent.STOP, VideoState.FINISHED, this.stopRunnable);
        stateMachine.addRule(VideoState.PAUSED, VideoEvent.TRIGGER_FULLSCREEN, VideoState.GOING_TO_FULLSCREEN, this.pausedFullscreenRunnable);        
        stateMachine.addRule(VideoState.PAUSED, VideoEvent.SET_VIDEO_URL, VideoState.INIT, this.stopRunnable);

        // playing fullscreen
        stateMachine.addRule(VideoState.PLAYING_FULLSCREEN, VideoEvent.CLOSE_FULLSCREEN, VideoState.CLOSING_FULLSCREEN, this.closePlayingFullscreenRunnable);
        // A fullscreen finish first enters CLOSING_FULLSCREEN. finishFullscreenRunnable then sends
        // FINISH to reach FINISHED.
        stateMachine.addRule(VideoState.PLAYING_FULLSCREEN, VideoEvent.FINISH, VideoState.CLOSING_FULLSCREEN, this.finishFullscreenRunnable);        
        stateMachine.addRule(VideoState.PLAYING_FULLSCREEN, VideoEvent.PAUSE, VideoState.PAUSED_FULLSCREEN, this.pauseRunnable);
        stateMachine.addRule(VideoState.PLAYING_FULLSCREEN, VideoEvent.SET_VIDEO_URL, VideoState.INIT, this.stopFullscreenRunnable);
        stateMachine.addRule(VideoState.PLAYING_FULLSCREEN, VideoEvent.ERROR, VideoState.INIT, this.stopFullscreenRunnable);        
        
        // paused fullscreen
        stateMachine.addRule(VideoState.PAUSED_FULLSCREEN, VideoEvent.PLAY, VideoState.PLAYING_FULLSCREEN, this.resumeRunnable);
        stateMachine.addRule(VideoState.PAUSED_FULLSCREEN, VideoEvent.CLOSE_FULLSCREEN, VideoState.CLOSING_FULLSCREEN, this.closePausedFullscreenRunnable);
        stateMachine.addRule(VideoState.PAUSED_FULLSCREEN, VideoEvent.SET_VIDEO_URL, VideoState.INIT, this.stopFullscreenRunnable);
        
        // finished
        stateMachine.addRule(VideoState.FINISHED, VideoEvent.PLAY, VideoState.PLAYING, this.playRunnable);
        // FINISHED was entered through finishRunnable or stopRunnable, which already called
        // destroy(). Only the flags are cleared again here.
        stateMachine.addRule(VideoState.FINISHED, VideoEvent.SET_VIDEO_URL, VideoState.INIT, this.reInitRunnable);
        stateMachine.addRule(VideoState.FINISHED, VideoEvent.TRIGGER_FULLSCREEN, VideoState.GOING_TO_FULLSCREEN, this.fullscreenInitRunnable);
    }
    
	/**
     * Destroys the video player, clearing the state and data. After this operation, it is needed
     * to set the video uri again in order to play the video.
     */
    private void destroy() {
        // reset the player flags and currentVideoPosition
        isMediaPlayerPrepared.set(false);
        isBuffered = false;
        isStreamingVideo = false;

        if (progressThread != null) {
        	progressThread.destroy();
            progressThread = null;
        }
        
        // shut down the midpoint trigger timer for streaming video
        if (midpointTriggerTimer != null) {
        	midpointTriggerTimer.cancel();
            midpointTriggerTimer = null;
        }
        
	    currentVideoPosition = 0;
	    
	    removeView(videoView);
    }

    /**
     * Sets the video player listener which will receive tracking events
     *
     * @param videoPlayerListener a listener to receive tracking events
     */
    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    public VideoPlayerListener getVideoPlayerListener() {
    	return videoPlayerListener;
    }
    
    /**
     * Pauses the video player
     */
    public void pause() {
        Log.d(getLogTag(), "pause");
        stateMachine.processEvent(VideoEvent.PAUSE);
    }

    /**
     * Toggles the fullscreen mode and returns the media controller control that
     * is added to the fullscreen player and is used to synchronized the player's and controls' 
     * lifecycle.
     * 
     * @return the media controller created for the fullscreen player
     */
    private MediaController toggleFullscreenMode() {
        Log.d(getLogTag(), "toggle fullscreen mode");

        // The player must be attached to a window whose content view is the standard
        // android.R.id.content FrameLayout.
        FrameLayout  frameLayout = (FrameLayout) getRootView().findViewById(android.R.id.content);

        fullscreenView = new RelativeLayout(getContext());
        // The empty listener consumes clicks so they do not reach views under the fullscreen
        // layer.
        fullscreenView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// absorbs clicks on the fullscreen layout
			}
		});
        fullscreenView.setId(FULLSCREEN_ID);
        fullscreenView.setBackgroundColor(Color.BLACK);
        // A view can have only one parent, so videoLayout is detached before being added to
        // fullscreenView.
        removeView(videoLayout);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // add the video view to the fullscreen view
        fullscreenView.addView(videoLayout, lp);
        // add the content to the android backing view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        frameLayout.addView(fullscreenView, params);


        /*
         * Create the disable/close button
         */
        LayoutParams btnlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnlp.topMargin = 10;
        btnlp.rightMargin = 10;
        DefaultCloseButton closeFullscreen = new DefaultCloseButton(getContext());
        // add the new button to the floating video layout
        fullscreenView.addView(closeFullscreen, btnlp);
        closeFullscreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stateMachine.processEvent(VideoEvent.CLOSE_FULLSCREEN);
            }
        });

        // create and attach video controls
        MediaController cntrl = new MediaController(getContext());
        // The controller is created and returned even when controls are disabled, but it is
        // attached only if enabled.
        if (controlsEnabled) {
            videoView.setMediaController(cntrl);
            cntrl.show();
        }
        
        // set and notify fullscreen state
        fullscreen = true;
        // This also requires a non-null listener.
        videoPlayerListener.onFullscreenStateChanged(true);
        return cntrl;
    }

    /**
     * Exists from the fullscreen mode back to normal player
     */
    private void exitFullscreenMode() {
        Log.d(getLogTag(), "exit fullscreen mode");

        FrameLayout  frameLayout = (FrameLayout) getRootView().findViewById(android.R.id.content);
        // videoLayout is detached from fullscreenView before it is added back to this player.
        fullscreenView.removeView(videoLayout);
        frameLayout.removeView(fullscreenView);
        
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // re-add the video layout to the slim player
        addView(videoLayout, lp);
        // remove the media controls from the video view
        videoView.setMediaController(null);

        fullscreenView = null;
        // set and notify fullscreen state
        fullscreen = false;
        videoPlayerListener.onFullscreenStateChanged(false);
    }
    
    /**
     * Method that starts the video progress thread responsible for notifying the listener of the
     * progresses of the playing video
     */
    private void startProgressThread() {
    	// start the progress thread
        if (progressThread == null && !isStreamingVideo) {
            progressThread = new ProgressThread();
            progressThread.start();
        }
    }
    
    /**
     * Plays the current loaded video in the video player.
     */
    public void play() {
        Log.d(getLogTag(), "play");
        stateMachine.processEvent(VideoEvent.PLAY);
    }

    /**
     * Stops the video player
     */
    public void stop() {
        Log.d(getLogTag(), "stop");
        stateMachine.processEvent(VideoEvent.STOP);
    }

    /**
     * Sets the video uri for playback.
     *
     * @param uri the uri string
     */
    public void setVideoURI(String uri) {
        // These fields are reset before the event so the transition starts from a clean per-video
        // state.
        videoUri = uri;
        isStreamingVideo = false;
        currentVideoProgress = null;
        duration = 0;
        Log.d(getLogTag(), "video uri set to: " + uri);
        stateMachine.processEvent(VideoEvent.SET_VIDEO_URL);
        // The map is cleared after the event, so the stop action for the old video runs first.
        progressMap.clear();
    }

    /**
     * Opens/closes the player in fullscreen mode and can be called even before play starts.
     * @param fullscreen true to open the fullscreen mode, false to close it
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            stateMachine.processEvent(VideoEvent.TRIGGER_FULLSCREEN); 
        } else {
            stateMachine.processEvent(VideoEvent.CLOSE_FULLSCREEN);
        }
    }

    /**
     * Checks if the player is in fullscreen mode
     *
     * @return true if the player is rendered full screen or false otherwise
     */
    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Checks if the player is currently plaing the video
     *
     * @return true if the player is playing the video, or false otherwise
     */
    public boolean isPlaying() {
        return videoView.isPlaying();
    }
    
    /**
     * Only the array reference is stored. It takes effect at the next onPrepared.
     */
    public void registerProgressNotifications(VideoProgress... videoProgresses) {
    	registeredVideoProgresses = videoProgresses;
    }
    
    private void initVideoProgressNotifications(int duration) {
    	if (registeredVideoProgresses != null) {
			for(VideoProgress videoProgress : registeredVideoProgresses) {
				int time  = -1;
				switch(videoProgress) {
					case FIRSTQUARTILE: {
						// For example, duration 30000 gives 7500, and THIRDQUARTILE gives 22500.
						time = (duration * 25)/100;
						progressMap.put(time, VideoProgress.FIRSTQUARTILE);
						break;
					}
					case MIDPOINT: {						
						// in case no additional midroll data was set,  use the midpoint of the duration as a trigger timer 
						if(midrollStartTime == DEFAULT_MIDROLL_START_TIME) {
		                    time = duration * 50/100;
						} else {
							time = midrollStartTime;
						}
						
		            	// The MIDPOINT entry is kept only if it falls before the end, or, for a
		            	// streaming video (duration 0), if a positive midroll time was set. For
		            	// example, duration 30000 with no midroll gives 15000 and is kept; a
		            	// midroll of 40000 is dropped; streaming with no midroll gives 0 and is
		            	// dropped.
		            	if(time < duration || (time > 0 && duration == 0)) {
		            		progressMap.put(time, VideoProgress.MIDPOINT);
		            	}
						break;
					}
					case THIRDQUARTILE: {
						time = (duration * 75)/100;
						progressMap.put(time, VideoProgress.THIRDQUARTILE);
						break;
					}
				}
				
				// Enum values not handled by the switch leave time at -1 and add nothing.
				if (time >= 0) {
					Log.d(getLogTag(), "Registered video progress notification for: " + videoProgress + ", at time: " + time + "ms.");
				}
			}
			
			// the progress notifications are already set inside the progress map, erase the needed notifications
			registeredVideoProgresses = null;
		}
    }
    
    /**
     * Keys are collected first and removed afterwards so that progressMap is not changed while its
     * key set is being iterated. The limit is inclusive, and entries skipped by a seek are dropped
     * without firing.
     */
    private void removeProgressNotificationsBeforeTime(int time) {
    	Set<Integer> removableProgresses = new HashSet<Integer>();
    	Iterator<Integer> iterator = progressMap.keySet().iterator();
    	
    	// find the progresses before the given time
    	while(iterator.hasNext()) {
    		int progress = iterator.next();
    		if (progress <= time) {
    			removableProgresses.add(progress);
    		}
    	}
    	
    	// remove the elements below the given time
    	iterator = removableProgresses.iterator();
    	while(iterator.hasNext()) {
    		int progress = iterator.next();
    		VideoProgress vp = progressMap.remove(progress);
    		Log.d(getLogTag(), "Removed progress notification: " + vp + ", registered at time: " + progress);
    	}
    }

    /** 
     * Method used for setting the start time of the playback of the roll (it will be triggered
     * by the specified time).
     * 
     * @param startTime a positive value representing the start time of playback (in milliseconds)
     */
    public void setMidrollStartTime(int startTime) {
    	// A negative value restores the default, which places the midpoint at half the duration.
    	if (startTime < 0) {
    		this.midrollStartTime = DEFAULT_MIDROLL_START_TIME;
    	} else {
			this.midrollStartTime = startTime;
		}
    }
    
    /**
     * Abstract method that needs the implementation to provide a tag that will be used for logging purposes
     *
     * @return the tag used for logging the state machine and other messages
     */
    abstract protected String getLogTag();

    /**
     * A thread that is used to poll the video progress every 250 milliseconds and post the current
     * progress to the the {@link VideoPlayerListener} event listener.
     */
    private class ProgressThread extends Thread {
        private static final int VIDEO_PROGRESS_POLLING_REFRESH_RATE = 250;
        private volatile AtomicBoolean canRun = new AtomicBoolean(true);
        /**
         * Starting at -1 ensures the first computed percentage, 0, is logged.
         */
        private int currentPercentage = -1;
		private boolean progressChanged = false;

        public void destroy() {
            canRun.set(false);
            Log.d(getLogTag(), "progress thread destroyed");
        }

        @Override
        public void run() {
            try {
                Log.d(getLogTag(), "progress thread started");

                // destroy() only clears canRun, so the loop ends at its next check, up to 250 ms
                // later.
                while (canRun.get()) {

                	// streaming videos are not polled
                    if (isStreamingVideo) {
                        Log.d(getLogTag(), "progress thread stopped because the video isn't progressive.");
                    	break;
                    }
                    
                    // NOTE: streaming videos will have the duration == 0
                    if (isMediaPlayerPrepared.get() && duration != 0) {
                        int position = videoView.getCurrentPosition();
                        // A reading of 0 keeps the last known position, so resume does not go back
                        // to the start.
                        if(position != 0) {
                        	currentVideoPosition = position;
                        }
                        
                    	// notify the video viewed event 
                        if (currentVideoPosition > 0 && !progressChanged) {
                        	progressChanged = true;
                            if (videoPlayerListener != null) {
                                videoPlayerListener.onImpression();
                            }
						}
                        
                        // duration is nonzero here, so the division is defined. For example, 7500
                        // * 100 / 30000 = 25.
                        int percentage = (currentVideoPosition*100)/duration;
                        if (percentage != currentPercentage && percentage < 100) {
                        	Log.d(getLogTag(), "progress: " + percentage + "%; currentTime: " + currentVideoPosition);
                            currentPercentage = percentage;	
                        }
                        
                        // Only the earliest due entry is fired on each tick, so several overdue
                        // entries fire one per 250 ms poll. The removal waits until iteration is
                        // over so the key set is not changed while it is being walked.
                        int removableProgress = -1;
                		Iterator<Integer> iterator = progressMap.keySet().iterator();
                		while (iterator.hasNext()) {
							int progress = iterator.next();
							// notify
							if (progress <= currentVideoPosition) {
								VideoProgress videoProgress = progressMap.get(progress);
								removableProgress = progress;
								if (videoPlayerListener != null) {
            						videoPlayerListener.onProgressChanged(videoProgress);
	            				}
								break;
							}
						}
                		
                		// get rid of the progress once it's been notified for
                		if (removableProgress != -1) {
                			VideoProgress vp = progressMap.remove(removableProgress);
                    		Log.d(getLogTag(), "Consumed progress notification: " + vp + ", registered at time: " + removableProgress);
						}
                    }

                    try {
                        Thread.sleep(VIDEO_PROGRESS_POLLING_REFRESH_RATE);
                    } catch (InterruptedException e) {
                        Log.e(getLogTag(), "ProgressThread error.", e);
                    }
                }
            } catch (Exception e) {
                Log.e(getLogTag(), "ProgressThread error.", e);
            }
        }
    }
}
