/*
 * Hosts a content player and an ad player stacked in one RelativeLayout and lets a
 * GarvevoVideoController switch between them. The public play, pause, stop, prepare and
 * setFullscreen calls go to the controller. The controller reaches back through the inner
 * ControllerCallback to show, hide, start and stop the two players, manage the progress spinner
 * and notify the optional VideoViewListener. currentVideo tracks which player is showing, and
 * fullscreen state is carried across each switch.
 */
package com.garvevo.mobilesdk.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.vast.configuration.GarvevoVideoConfigurationFactory;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoController;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoControllerCallback;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.player.AdPlayer;
import com.garvevo.mobilesdk.vast.player.ContentPlayer;
import com.garvevo.mobilesdk.vast.player.VideoPlayer;
import com.garvevo.mobilesdk.vast.player.VideoPlayerListener;
import com.garvevo.mobilesdk.vast.player.VideoProgress;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.List;
import java.util.Map;

public class GarvevoVideoView extends RelativeLayout
{	
	
	private static final LogUtil LOGGER = LogUtil.getInstance(GarvevoVideoView.class);
	
	private Context context;
	private ContentPlayer contentPlayer;
	private AdPlayer adPlayer;
	private ProgressBar progressBar;
	private VideoViewListener videoViewListener;
	private VideoPlayer currentVideo;
	private GarvevoVideoConfiguration configuration;
	private GarvevoVideoController controller;
	/**
	 * Initialised at declaration, so it already exists when the constructors call initVideoView
	 * and hand it to the controller.
	 */
	private ControllerCallback controllerCallback = new ControllerCallback();
	
	public GarvevoVideoView(Context context)
	{
		super(context);
		this.initVideoView(context);
	}

	public GarvevoVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initVideoView(context);
	}



	public GarvevoVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initVideoView(context);
	}
	
	public GarvevoVideoConfiguration getConfiguration()
	{
		return this.configuration;
	}


	public void setVideoViewListener(VideoViewListener videoViewListener)
	{
		this.videoViewListener = videoViewListener;
	}
	
	private void initVideoView(Context context)
	{
		this.context = context;
		UserAgentProvider.init(context);
		// The configuration must exist before the controller is built at the end of this method,
		// because the controller receives it.
		this.configuration = GarvevoVideoConfigurationFactory.createConfiguration(context);
		contentPlayer = new ContentPlayer(context);
		adPlayer = new AdPlayer(context);
		// The view starts on content; switchToAd and switchToContent swap this, and isFullscreen
		// and triggerFullscreen read it.
		currentVideo = contentPlayer;

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(contentPlayer, contentLayoutParams);

		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after the content player, so RelativeLayout draws it on top; INVISIBLE keeps it
		// laid out but hidden until an ad is shown.
		this.addView(adPlayer, adLayoutParams);
		this.adPlayer.setVisibility(View.INVISIBLE);

		this.controller = new GarvevoVideoController(context, configuration, controllerCallback);
	}

	/**
	 * Only reached from showProgress when no bar exists, so at most one spinner is attached at a
	 * time.
	 */
	private void initProgressBar()
	{
		this.progressBar = new ProgressBar(this.context);
	
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setMinimumWidth(50);
		progressBar.setMinimumHeight(50);
		this.addView(progressBar, lp);
		// Raises the spinner above both full-size players, which were added earlier.
		progressBar.bringToFront();
	}
	
	//---------------------------------------------------------------------------------
	// Progress Bar Methods
	//---------------------------------------------------------------------------------
	
	private void showProgress()
	{
		// The null check runs inside the posted task on the UI thread, so repeated calls from any
		// thread add only one bar.
		post(new Runnable() {
		
			@Override
			public void run()
			{
				if(progressBar == null)
				{
					initProgressBar();
					LOGGER.d("Showing progress.");
				}
			}
		});
	}
	

	private void hideProgress()
	{
		post(new Runnable() 
		{
			@Override
			public void run()
			{
				// Removing the view and clearing the field together lets a later showProgress
				// create a fresh bar.
				if(progressBar != null)
				{
					removeView(progressBar);
					progressBar = null;
					
					LOGGER.d("Hiding progress.");
				}
			}
		});
	}
	
	/**
	 * Runs the task at once when the caller is already on the main looper; otherwise it is queued
	 * there and runs later.
	 */
	private void runOnMainThread(Runnable runnable)
	{
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			runnable.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
	
	//---------------------------------------------------------------------------------
	// Video View Methods
	//---------------------------------------------------------------------------------
	
	
	public void setVideoURI(String url)
	{
		// refresh controller so that state for previous request does not persist
		this.controller = new GarvevoVideoController(context, configuration, controllerCallback);
		// The new controller is in place before the content URI is set on the player.
		contentPlayer.setVideoURI(url);
	}

	public void play()
	{
		// Goes to whichever controller setVideoURI last created; the view itself does not start
		// either player here.
		this.controller.play();
	}

	public void pause()
	{
		this.controller.pause();
	}


	public void stop()
	{
		this.controller.stop();
	}


	public void prepare()
	{
		this.controller.prepare();
	}
	
	/**
	 * @param isFullscreen indicating whether content or ad should play in full screen mode
	 */
	public void setFullscreen(boolean isFullscreen)
	{
		controller.setFullscreen(isFullscreen);
	}
	
	public boolean isFullscreen()
	{
		// Reports the state of whichever player is currently showing, content or ad.
		return this.currentVideo.isFullscreen();
	}
	
	/**
	 * Gives the controller its only access to the players and the listener. Player work is moved
	 * onto the main thread, while the listener calls run on the calling thread.
	 */
	private class ControllerCallback implements GarvevoVideoControllerCallback
	{

		@Override
		public void registerAdVideoListener(AdPlayer.AdPlayerListener adPlayerListener)
		{
			adPlayer.setAdPlayerListener(adPlayerListener);
		}


		@Override
		public void registerContentVideoListener(VideoPlayerListener videoPlayerListener)
		{
			contentPlayer.setVideoPlayerListener(videoPlayerListener);	
		}


		@Override
		public void playContent()
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					contentPlayer.play();	
				}
			});	
		}


		@Override
		public void pauseContent()
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					contentPlayer.pause();	
				}
			});
		}


		@Override
		public void stopContent()
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					contentPlayer.stop();
				}
			});
		}


		@Override
		public void playAd()
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					adPlayer.play();	
				}
			});
		}


		@Override
		public void switchToAd(final Ad ad)
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					// Content is hidden before the ad is shown, and content fullscreen is copied
					// to the ad player before it starts playing.
					contentPlayer.setVisibility(View.INVISIBLE);
					adPlayer.setVisibility(View.VISIBLE);
					currentVideo = adPlayer;
					adPlayer.setAd(ad);
					
					if(contentPlayer.isFullscreen())
					{
						adPlayer.setFullscreen(true);
					}
					
					adPlayer.play();
						
				}
			});	
		}


		@Override
		public void switchToContent(final boolean play)
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					// Fullscreen carries back only when the ad was fullscreen and the content was
					// not.
					if(adPlayer.isFullscreen() && !contentPlayer.isFullscreen())
					{
						contentPlayer.setFullscreen(true);
					}
							
					contentPlayer.setVisibility(View.VISIBLE);
					adPlayer.setVisibility(View.INVISIBLE);
					adPlayer.stop();
					currentVideo = contentPlayer;
					
					// If content has already reached END, the END event is passed to the content
					// listener again instead of calling play.
					if(contentPlayer.getCurrentVideoProgress() == VideoProgress.END)
					{
						contentPlayer.getVideoPlayerListener().onProgressChanged(VideoProgress.END);
					}
					else if(play)
					{
						contentPlayer.play();
					}
					
				}
			});	
		}


		@Override
		public void setMidrollConfigs(boolean enabled, int startTime)
		{
			// When disabled is passed, nothing changes, so earlier midroll settings on the content
			// player stay in place.
			if (enabled)
			{
				contentPlayer.setMidrollEnabled();
				contentPlayer.setMidrollStartTime(startTime);
			}
		}


		@Override
		public void launchBrowser(String url)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// Needed because getContext() may not be an Activity, and starting an activity from
			// such a context without this flag fails.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}


		@Override
		public void onError()
		{
			// The spinner is removed, via a posted task, before the app's listener hears of the
			// error.
			hideProgress();
			
			if(videoViewListener != null)
			{
				videoViewListener.onError();
			}
			
		}


		@Override
		public void hideProgress()
		{
			GarvevoVideoView.this.hideProgress();
		}


		@Override
		public void showProgress()
		{
			GarvevoVideoView.this.showProgress();	
		}


		@Override
		public void triggerFullscreen(final boolean enabled)
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					// currentVideo is read when the task runs, so the player showing at that
					// moment is the one changed.
					currentVideo.setFullscreen(enabled); 
				}
			});
			
		}


		@Override
		public void setNonLinearAds(Map<Long, List<Ad>> adMap)
		{
			contentPlayer.setNonLinearAds(adMap);
		}


		@Override
		public void stopAd()
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					adPlayer.stop();
				}
			});	
		}


		@Override
		public void onAdFullscreenStateChanged(final boolean isFullscreen)
		{
			GarvevoVideoView.this.runOnMainThread(new SafeRunnable() {
				
				@Override
				public void safeRun()
				{
					// Only leaving fullscreen is passed on to the content player; entering
					// fullscreen on the ad is not mirrored here.
					if(!isFullscreen)
					{
						contentPlayer.setFullscreen(false);
					}
					
				}
			});
		}


		@Override
		public void onPrepared()
		{
			// The listener is optional; without one, prepare and completion events are dropped.
			if(videoViewListener != null)
			{
				videoViewListener.onPrepared();
			}
		}


		@Override
		public void onCompletion()
		{
			if(videoViewListener != null)
			{
				videoViewListener.onCompletion();
			}
		}


	}
}
