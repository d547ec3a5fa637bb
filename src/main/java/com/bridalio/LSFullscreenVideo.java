/*
 * Full-screen activity that plays the stream URL passed in the intent extra "videolink". The video
 * surface drives playback: surfaceCreated starts a background thread that builds a MediaPlayer and
 * prepares it asynchronously. onPrepared starts playback, fades the thumbnail and hides the
 * progress bar. onPause hands the current player to a thread that releases it, and onResume
 * relaunches only while the surface exists and back was not pressed.
 */
package com.bridalio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.IOException;

public class LSFullscreenVideo  extends Activity implements ActivityFunctions,  SurfaceHolder.Callback {

	/**
	 * onCreate reads the extras unconditionally, so the launching intent must carry extras with
	 * this key.
	 */
	public static final String LIVE_VIDEO_LINK = "videolink";
	
	LSAnimation animator; 
	VideoView videoView;
	ProgressBar liveStreamLoadProgress;
	MediaPlayer mp;
	Activity thisActivity;
	SurfaceHolder holder;
	FrameLayout thumbnail;
	String liveUrl;
	boolean backButtonPressed = false;
	boolean homeButtonPressed = false;
	boolean surfaceAvaluable = false;
	/**
	 * Starts true, so onResume does not launch a player until surfaceCreated has run.
	 */
	boolean surfaceDestroyed = true;
	/**
	 * Cleared at the end of onCreate, so it is already false when onResume runs.
	 */
	boolean firstLaunch = true;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourseParser.parcelHelper.getLayoutId("full_screen_video"));
        
        Bundle extra = getIntent().getExtras(); 
        liveUrl = extra.getString(LIVE_VIDEO_LINK);
        
        thisActivity = this;
        
        // makeInterface registers this activity as the surface callback, and that callback starts
        // playback.
        objectsInitializations();
        makeInterface();
        setInterfaceListeners();
        
        firstLaunch = false;
     
    }
    
    @Override
     public void onPause() {
    	// The player and back flag are captured and mp is cleared before the thread starts, so a
    	// player created after resume is not released by this thread.
    	final MediaPlayer player = mp;
    	final boolean back = backButtonPressed;
    	mp = null;
    	new Thread(){
    		@Override
    		public void run() {
    			if (player != null && back)
    			{
    				// After back, the player is paused, stopped and reset; exceptions there are
    				// ignored so that release still runs.
    				try{
    				
    				player.pause();
    				player.stop();
    				player.reset();
    				}
    				catch (Exception e)
    				{
    					
    				}
    				player.release();
    			}else if (player != null)
    			{
    				// Without back, the player is only released.
    				player.release();
    			}
    		}
    	}.start();
    	
    	// Clears the key flags so the next resume does not see an old back press.
    	if (homeButtonPressed ||backButtonPressed)
		{
			backButtonPressed = false;
			homeButtonPressed = false;
			surfaceAvaluable = false;
		}
    	
		super.onPause();
	}
	
	@Override
	    public void onResume() {
	    	// Shows the progress bar and thumbnail again until the next player is prepared.
	    	thumbnail.invalidate();
	    	liveStreamLoadProgress.invalidate();
	    	liveStreamLoadProgress.setVisibility(View.VISIBLE);
	    	
	    	showThumbnail();
	    		    	
	    	// Relaunching needs an existing surface; if it was destroyed, surfaceCreated launches
	    	// instead.
	    	if (backButtonPressed == false && surfaceDestroyed == false)
	    		if (firstLaunch == false)
	    			launchPlayer();
	    	
	    	super.onResume();
	    }

	
	@Override
	public void makeInterface() {
		videoView = (VideoView)findViewById(ResourseParser.parcelHelper.getItemId("videoViewFs"));
		liveStreamLoadProgress = (ProgressBar)findViewById(ResourseParser.parcelHelper.getItemId("load_progressbar_Fs") );
		thumbnail = (FrameLayout)findViewById(ResourseParser.parcelHelper.getItemId("thumbnailFs"));
		// Registering here ties the start of playback to the creation of the surface.
		holder = videoView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	
	@Override
	public void setInterfaceListeners() {

	}

	@Override
	public void objectsInitializations() {
		animator = new LSAnimation();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Marks the surface as available for onResume before launching.
		surfaceDestroyed = false;

		launchPlayer();
		
	}
	
	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes onResume wait for the next surfaceCreated.
		surfaceDestroyed = true;
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true; 
	    
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// This flag makes onPause stop and reset the player before releasing it.
	    	backButtonPressed = true;
	    }
	    // the search key is consumed without reaching the default handling
	    if (keyCode != KeyEvent.KEYCODE_SEARCH) {
	    	if (keyCode == KeyEvent.KEYCODE_HOME) {
	    		// The home flag only affects the flag reset in onPause.
	    		homeButtonPressed = true;
	    	}
	    	result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}
	
	private void showThumbnail()
	{
		thumbnail.clearAnimation();
		thumbnail.setVisibility(View.VISIBLE);		
	}
	
	private void prepareMediaPlayer(String liveLink) 
	{
		// Runs on launchPlayer's background thread and replaces mp on each call.
		mp = new MediaPlayer();
		
		mp.setScreenOnWhilePlaying(true);
		// Output goes to the video view's surface, which both callers of launchPlayer require to
		// exist.
		mp.setDisplay(holder);
	
		try {
			mp.setDataSource(liveLink);
			
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer play) 
				{
					play.start();
					
					animator.runFadeInAnimation(thisActivity, thumbnail, 1000);
					// The progress bar hides only once preparation succeeded.
					liveStreamLoadProgress.setVisibility(View.INVISIBLE);
				}
			});

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{				
					// The handler was created with the activity on the main thread, so the
					// progress bar is hidden there rather than on the player's callback thread.
					liveLoadFail.sendEmptyMessage(0);
					
					// Returning false makes MediaPlayer also call the completion listener, which
					// does nothing here.
					return false;
				}
			});

			// prepareAsync returns at once; onPrepared starts playback later.
			mp.prepareAsync();
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private Handler liveLoadFail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			liveStreamLoadProgress.setVisibility(View.INVISIBLE);
		}
	};
	
	private void launchPlayer()
	{
    	// Player setup runs off the calling thread, which is the main thread in both
    	// surfaceCreated and onResume.
    	new Thread(){
    		@Override
    		public void run() {
    			
    			prepareMediaPlayer(liveUrl);
    			
    		}
    	}.start();
    	
		
	}
}
