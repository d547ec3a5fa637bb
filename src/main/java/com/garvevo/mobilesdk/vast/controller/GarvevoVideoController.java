/*
 * Drives a video player through VAST ad and content playback with a finite state machine. Public
 * calls (play, prepare, pause, stop, setFullscreen) and player callbacks become events, and each
 * transition rule runs a Runnable that calls back into the host through
 * GarvevoVideoControllerCallback. Ads are loaded by VastAdProvider on the PREPARE event. Pre-roll
 * is chosen in the PRE_PLAYING state, and mid- and post-roll come from content progress at
 * MIDPOINT and END. The state machine is built lazily on the first play, prepare or fullscreen-on
 * call, so pause and stop do nothing before that. Impressions, tracking events, clicks and errors
 * are reported by short-lived background threads that issue HTTP GETs to the ad's URLs.
 */
package com.garvevo.mobilesdk.vast.controller;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.vast.AdType;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerEvent;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerState;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoControllerFSM.StateChangedListener;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.vast.model.Impression;
import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks.VideoClick;
import com.garvevo.mobilesdk.vast.player.AdPlayer.AdPlayerListener;
import com.garvevo.mobilesdk.vast.player.VideoPlayerListener;
import com.garvevo.mobilesdk.vast.player.VideoProgress;
import com.garvevo.mobilesdk.vast.provider.VastAdProvider;
import com.garvevo.mobilesdk.vast.provider.VastAdProvider.VastAdProviderCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.List;

public class GarvevoVideoController {

	private static final LogUtil LOGGER = LogUtil.getInstance(GarvevoVideoController.class);
	private GarvevoVideoConfiguration configuration;
	/**
	 * Created lazily by initFSM and null until the first play(), prepare() or setFullscreen(true);
	 * several callers check it for null before sending events.
	 */
	private GarvevoVideoControllerFSM stateMachine;
	private GarvevoVideoControllerCallback callback;
	private VastAdProvider adProvider;
	private Context context;

	/**
	 * The listener fields are instance initializers, so they are already assigned when this body
	 * hands them to the callback; the state machine is not built here.
	 */
	public GarvevoVideoController(Context context, GarvevoVideoConfiguration configuration, GarvevoVideoControllerCallback videoCallback){
		this.configuration = configuration;
		this.callback = videoCallback;
		this.adProvider = new VastAdProvider();
		callback.registerAdVideoListener(adVideoListener);
		callback.registerContentVideoListener(contentVideoListener);
		this.context = context;
	}

	/**
	 * Idempotent: the rule table is built only the first time. Each addRule maps a (state, event)
	 * pair to a next state and the Runnable run for that transition. Pairs not listed here are
	 * left to however GarvevoVideoControllerFSM treats events without a rule.
	 */
	private void initFSM(){
		if(stateMachine==null){
			stateMachine = new GarvevoVideoControllerFSM();

			// Rules section
			stateMachine.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PREPARE, GarvevoVideoControllerState.FETCHING_ADS, prepareRunnable);
			// PLAY from IDLE does not load ads; prePlayingRunnable chooses between pre-roll and
			// content from whatever the provider already holds.
			stateMachine.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PRE_PLAYING, prePlayingRunnable);

			stateMachine.addRule(GarvevoVideoControllerState.FETCHING_ADS, GarvevoVideoControllerEvent.ADS_DOWNLOADED, GarvevoVideoControllerState.PREPARED, onPreparedRunnable);
			// A failed ad load still leads to playback: ERROR moves to PRE_PLAYING, where
			// prePlayingRunnable picks pre-roll or content.
			stateMachine.addRule(GarvevoVideoControllerState.FETCHING_ADS, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.PRE_PLAYING, prePlayingRunnable);
			// A PLAY that arrives while ads are still loading is parked in WAITING_FOR_ADS, and
			// waitForPreparedRunnable replays PLAY once PREPARED is reached.
			stateMachine.addRule(GarvevoVideoControllerState.FETCHING_ADS, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.WAITING_FOR_ADS, waitForPreparedRunnable);

			stateMachine.addRule(GarvevoVideoControllerState.WAITING_FOR_ADS, GarvevoVideoControllerEvent.ADS_DOWNLOADED, GarvevoVideoControllerState.PREPARED, onPreparedRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.WAITING_FOR_ADS, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.PRE_PLAYING, prePlayingRunnable);

			stateMachine.addRule(GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PRE_PLAYING, prePlayingRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.PRE_PLAYING, prePlayingRunnable);

			// From PRE_PLAYING, prePlayingRunnable sends either PREROLL or PLAY, choosing between
			// the ad and content.
			stateMachine.addRule(GarvevoVideoControllerState.PRE_PLAYING, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_CONTENT, playContentRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PRE_PLAYING, GarvevoVideoControllerEvent.PREROLL, GarvevoVideoControllerState.PLAYING_AD, playPrerollRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PRE_PLAYING, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, errorRunnable);

			// Whether the ad is a pre-, mid- or post-roll, its completion or failure leads back to
			// PLAYING_CONTENT through adFinishedRunnable.
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.PLAYING_CONTENT, adFinishedRunnable);
			// A click-through from an ad moves to PAUSED_CONTENT, so the next PLAY resumes content
			// rather than the ad.
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.BROWSER, GarvevoVideoControllerState.PAUSED_CONTENT, browserLaunchedRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.PLAYING_CONTENT, adFinishedRunnable);
			// Fullscreen events are self-transitions: the state is kept and only the host is told
			// to enter or leave fullscreen.
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.FULLSCREEN_ON, GarvevoVideoControllerState.PLAYING_AD, triggerFullscreenRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.FULLSCREEN_OFF, GarvevoVideoControllerState.PLAYING_AD, closeFullscreenRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, stopAdRunnable);

			// Content completion is the only path back to IDLE that is neither a stop nor an
			// error, and it reports completion to the host.
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.IDLE, onPlaybackCompleteRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.PAUSE, GarvevoVideoControllerState.PAUSED_CONTENT, pauseContentRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.BROWSER, GarvevoVideoControllerState.PAUSED_CONTENT, pauseContentRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, stopContentRunnable);
			// Mid- and post-roll can start only from PLAYING_CONTENT; while content is paused, the
			// events that start them have no rule here.
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.MIDROLL, GarvevoVideoControllerState.PLAYING_AD, playMidrollRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.POSTROLL, GarvevoVideoControllerState.PLAYING_AD, playPostrollRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, errorRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.FULLSCREEN_ON, GarvevoVideoControllerState.PLAYING_CONTENT, triggerFullscreenRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.FULLSCREEN_OFF, GarvevoVideoControllerState.PLAYING_CONTENT, closeFullscreenRunnable);

			stateMachine.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_CONTENT, playContentRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, stopContentRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, errorRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.FULLSCREEN_ON, GarvevoVideoControllerState.PAUSED_CONTENT, triggerFullscreenRunnable);
			stateMachine.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.FULLSCREEN_OFF, GarvevoVideoControllerState.PAUSED_CONTENT, closeFullscreenRunnable);
		}
	}

	private Runnable triggerFullscreenRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.triggerFullscreen(true);
		}
	};

	private Runnable closeFullscreenRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.triggerFullscreen(false);
		}
	};

	/**
	 * Runs for ERROR from PRE_PLAYING, PLAYING_CONTENT and PAUSED_CONTENT. It leaves ad mode,
	 * stops content and then notifies the host.
	 */
	private Runnable errorRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			callback.switchToContent(false);
			// Invoked directly, so no STOP event is sent and the state machine sees only the ERROR
			// transition.
			stopContentRunnable.run();
			callback.onError();
		}
	};

	/**
	 * Same as waitForPreparedRunnable, but it also asks the host for fullscreen once PLAY has been
	 * sent; setFullscreen(true) uses it before any state machine exists.
	 */
	private Runnable waitForPreparedAndTriggerFullscreenRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			if(!GarvevoVideoControllerState.PREPARED.equals(stateMachine.getCurrentState())) {
				LOGGER.d("Wait for prepared.");
				stateMachine.registerStateChangedListener(new StateChangedListener() {
					
					@Override
					public void onStateChanged(GarvevoVideoControllerState state) {
						if(GarvevoVideoControllerState.PREPARED.equals(state)){
							
							LOGGER.d("Finished waiting for prepared.");
							stateMachine.removeStateChangedListener(this);
							stateMachine.processEvent(GarvevoVideoControllerEvent.PLAY);
							
							// And now also fullscreen
							callback.triggerFullscreen(true);
						}
					}
				});
			}else{
				stateMachine.processEvent(GarvevoVideoControllerEvent.PLAY);
				
				// And now also fullscreen
				callback.triggerFullscreen(true);
			}
		}

	};
	
	/**
	 * Makes PLAY take effect only once ads are ready. If the machine is not PREPARED, a one-shot
	 * listener is registered that sends PLAY on the first change to PREPARED; otherwise PLAY is
	 * sent at once. Example: play() on a fresh controller registers the listener, then PREPARE
	 * starts loading; when ADS_DOWNLOADED moves to PREPARED, PLAY moves on to PRE_PLAYING.
	 */
	private Runnable waitForPreparedRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			if(!GarvevoVideoControllerState.PREPARED.equals(stateMachine.getCurrentState())) {
				LOGGER.d("Wait for prepared.");
				stateMachine.registerStateChangedListener(new StateChangedListener() {
					
					@Override
					public void onStateChanged(GarvevoVideoControllerState state) {
						if(GarvevoVideoControllerState.PREPARED.equals(state)){
							
							LOGGER.d("Finished waiting for prepared.");
							// Removed before PLAY is sent, so the listener ignores later state
							// changes and fires at most once.
							stateMachine.removeStateChangedListener(this);
							stateMachine.processEvent(GarvevoVideoControllerEvent.PLAY);
						}
					}
				});
			}else{
				stateMachine.processEvent(GarvevoVideoControllerEvent.PLAY);
			}
		}

	};
	
	
	private Runnable onPreparedRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.onPrepared();
		}
	};
	
	/**
	 * Entered from IDLE, FETCHING_ADS, WAITING_FOR_ADS and PREPARED; the next step depends on
	 * whether the provider holds a pre-roll linear ad.
	 */
	private Runnable prePlayingRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			if(adProvider.hasLinearAd(AdType.PRE_ROLL)){
				LOGGER.d("Has PREROLL");
				stateMachine.processEvent(GarvevoVideoControllerEvent.PREROLL);
			}else{
				LOGGER.d("No PREROLL");
				stateMachine.processEvent(GarvevoVideoControllerEvent.PLAY);
			}
		}
	};

	/**
	 * Starts an ad request through the provider; its callback turns the result into ADS_DOWNLOADED
	 * or ERROR on the state machine.
	 */
	private Runnable prepareRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			adProvider.loadAds(context, configuration, new VastAdProviderCallback() {

				@Override
				public void onError(Exception e) {
					LOGGER.e("Failed to load ads.", e);
					stateMachine.processEvent(GarvevoVideoControllerEvent.ERROR);
				}

				@Override
				public void onAdsFetched() {
					// Overlay (non-linear) ads are handed to the host before PREPARED is reached,
					// so they are in place when content starts.
					callback.setNonLinearAds(adProvider.getNonLinearAds());
					if(adProvider.hasLinearAd(AdType.MID_ROLL)){
						GarvevoExtension extension = adProvider.getLinearAd(AdType.MID_ROLL).getInLine().getGarvevoExtension();
						// The mid-roll duration comes from the Garvevo extension and is cast to
						// int, or is -1 when the ad has no extension. The host is configured only
						// when a mid-roll exists.
						callback.setMidrollConfigs(true, extension == null ? -1 : (int)extension.getDurationInLong());
					}
					// Sent last, so onPrepared and any waiting PLAY run after the host holds the
					// overlay and mid-roll settings.
					stateMachine.processEvent(GarvevoVideoControllerEvent.ADS_DOWNLOADED);
				}
			});
		}
	};

	/**
	 * Leaves ad mode for a click-through; content does not resume until a later PLAY.
	 */
	private Runnable browserLaunchedRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.switchToContent(false);
		}
	};

	/**
	 * Shows progress before switching back; switchToContent(true) here differs from the false
	 * passed on stop, error and click-through.
	 */
	private Runnable adFinishedRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.showProgress();
			callback.switchToContent(true);
		}
	};

	/**
	 * Each slot runnable asks the provider for the ad of its type and hands it to playAd; the
	 * matching hasLinearAd check is made before the event is sent.
	 */
	private Runnable playPostrollRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			Ad ad = adProvider.provideLinearAd(AdType.POST_ROLL);
			playAd(ad);
		}
	};

	private Runnable playMidrollRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			Ad ad = adProvider.provideLinearAd(AdType.MID_ROLL);
			playAd(ad);
		}
	};

	private Runnable playPrerollRunnable = new ErrorHandlingSafeRunnable() {

		@Override
		public void safeRun() {
			Ad ad = adProvider.provideLinearAd(AdType.PRE_ROLL);
			playAd(ad);
		}
	};
	
	private Runnable playContentRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.playContent();
		}
	};
	
	private Runnable onPlaybackCompleteRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.onCompletion();
		}
	};
	
	/**
	 * Used for both a user PAUSE and a content click-through (BROWSER) event.
	 */
	private Runnable pauseContentRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.pauseContent();
		}
	};
	
	/**
	 * Stops content first, then the ad, then leaves ad mode; content is stopped by calling
	 * stopContentRunnable directly rather than by sending a STOP event.
	 */
	private Runnable stopAdRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			stopContentRunnable.run();
			callback.stopAd();
			callback.switchToContent(false);
		}
	};
	
	private Runnable stopContentRunnable = new ErrorHandlingSafeRunnable() {
		
		@Override
		public void safeRun() {
			callback.stopContent();
		}
	};
	/**
	 * Receives ad-player callbacks, sends tracking and error reports, and turns ad completion,
	 * errors and clicks into state machine events.
	 */
	private AdPlayerListener adVideoListener = new AdPlayerListener() {

		@Override
		public void onTrackingEvent(TrackingEventType event, Ad ad) {
			// Every tracking event is reported, but only complete also advances the state machine.
			TrackingReporter trackingReporter = new TrackingReporter(event, ad);
			trackingReporter.report();
			
			switch (event) {
			case complete:
				// In PLAYING_AD, this returns to content through adFinishedRunnable.
				stateMachine.processEvent(GarvevoVideoControllerEvent.PLAYBACK_COMPLETE);
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(Exception e, Ad ad) {
			// The state machine may not exist yet, so ERROR is sent only when it does.
			if(stateMachine != null){
				stateMachine.processEvent(GarvevoVideoControllerEvent.ERROR);
			}
			LOGGER.e("Ad playback encountered an error.", e);
			ErrorReporter errorReporter = new ErrorReporter(ad);
			errorReporter.report();
			callback.hideProgress();
		}

		@Override
		public void onVideoLoaded(Ad ad) {
			LOGGER.d("IMPRESSION!");
			// A loaded ad counts as an impression: its impression URLs and its creativeView
			// tracking events are both reported.
			ImpressionReporter impressionReporter = new ImpressionReporter(ad);
			impressionReporter.report();
			TrackingReporter trackingReporter = new TrackingReporter(TrackingEventType.creativeView,ad);
			trackingReporter.report();
			callback.hideProgress();
		}

		@Override
		public void onVideoClicked(Ad ad) {
			VideoClickReporter reporter = new VideoClickReporter(ad);
			reporter.report();
			
			// Reads the first creative as Linear, the same way VideoClickReporter does.
			com.garvevo.mobilesdk.vast.model.creatives.Linear linear = (Linear) ad.getInLine().getCreatives().get(0);
			VideoClicks videoClicks = linear.getVideoClicks();

			// Click trackings are reported above even when there is no click-through. BROWSER is
			// sent before launch, so the state is already PAUSED_CONTENT when the browser opens.
			if (stateMachine != null && videoClicks != null && videoClicks.getClickThroughs().size() > 0) {
				stateMachine.processEvent(GarvevoVideoControllerEvent.BROWSER);

				// Only the first click-through URI is used.
				VideoClick clickThrough = videoClicks.getClickThroughs().get(0);
				callback.launchBrowser(clickThrough.getUri());
			}
		}

		@Override
		public void onFullscreenStateChanged(Ad ad, boolean fullscreen) {
			LOGGER.d("onFullscreenStateChanged: " + fullscreen + "; stateMachine: " + stateMachine.getCurrentState());
			// Entering fullscreen reports fullscreen tracking events; leaving it reports close
			// events.
			TrackingReporter trackingReporter = new TrackingReporter(fullscreen?TrackingEventType.fullscreen:TrackingEventType.close, ad);
			trackingReporter.report();

			// The host hears of ad fullscreen changes in every state except PLAYING_CONTENT.
			if(!stateMachine.getCurrentState().equals(GarvevoVideoControllerState.PLAYING_CONTENT)){
				callback.onAdFullscreenStateChanged(fullscreen);
			}
		}
	};

	/**
	 * Receives content-player callbacks: progress milestones start mid- and post-roll, user
	 * play/pause and overlay clicks become events, and overlay impressions and tracking are
	 * reported.
	 */
	private VideoPlayerListener contentVideoListener = new VideoPlayerListener() {

		@Override
		public void onProgressChanged(VideoProgress progress) {
			
			switch (progress) {
			case MIDPOINT:
				// MIDPOINT starts a mid-roll only if one was loaded; otherwise content keeps
				// playing.
				if(adProvider.hasLinearAd(AdType.MID_ROLL)){
					LOGGER.d("Has MIDROLL");
					stateMachine.processEvent(GarvevoVideoControllerEvent.MIDROLL);
				}else {
					LOGGER.d("No MIDROLL");
				}
				break;
			case END:
				// At END, a post-roll takes over if one exists; otherwise PLAYBACK_COMPLETE sends
				// PLAYING_CONTENT to IDLE and the host gets onCompletion.
				if(adProvider.hasLinearAd(AdType.POST_ROLL)){
					LOGGER.d("Has POSTROLL");
					stateMachine.processEvent(GarvevoVideoControllerEvent.POSTROLL);
				}else {
					stateMachine.processEvent(GarvevoVideoControllerEvent.PLAYBACK_COMPLETE);
					LOGGER.d("No POSTROLL");
					callback.hideProgress();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onOverlayClicked(Ad ad) {

			// Overlay clicks use the first NonLinear of the first creative, cast to NonLinearAds.
			NonLinearAds nonLinearAds = (NonLinearAds) ad.getInLine().getCreatives().get(0);
			NonLinear nonLinear = nonLinearAds.getNonLinears().get(0);

			// BROWSER pauses content (PLAYING_CONTENT to PAUSED_CONTENT) before the click-through
			// opens.
			stateMachine.processEvent(GarvevoVideoControllerEvent.BROWSER);
			callback.launchBrowser(nonLinear.getNonLinearClickThrough());
		}

		@Override
		public void onOverlayFailed(Ad ad) {
			ErrorReporter errorReporter = new ErrorReporter(ad);
			errorReporter.report();
		}

		@Override
		public void onImpression() {
			callback.hideProgress();
		}

		@Override
		public void onError(Exception e) {
			LOGGER.e("Content player stopped with error.", e);
			if(stateMachine!=null){
				stateMachine.processEvent(GarvevoVideoControllerEvent.ERROR);
			}
			callback.hideProgress();
		}

		@Override
		public void onFullscreenStateChanged(boolean fullscreen) {
			// NOOP
		}

		@Override
		public void onPlaybackChanged(boolean playing, boolean userInitiated) {
			// Only user-initiated changes become PLAY or PAUSE events; other changes are ignored.
			if(userInitiated)
			stateMachine.processEvent(playing ? GarvevoVideoControllerEvent.PLAY : GarvevoVideoControllerEvent.PAUSE);
		}

		@Override
		public void onOverlayTrackingEvent(TrackingEventType event, Ad ad) {
			// An overlay's creativeView also counts as its impression, which is reported before
			// the tracking event itself.
			if(event == TrackingEventType.creativeView){
				ImpressionReporter impressionReporter = new ImpressionReporter(ad);
				impressionReporter.report();
			}
			TrackingReporter trackingReporter = new TrackingReporter(event, ad);
			trackingReporter.report();
		}
	};

	/**
	 * Base for every transition runnable. Exceptions that SafeRunnable passes to onException are
	 * logged and turned into an ERROR event, so a failing step moves the machine along its error
	 * rules.
	 */
	private abstract class ErrorHandlingSafeRunnable extends SafeRunnable {

		@Override
		public void onException(Exception e) {
			LOGGER.e("Error in controller.", e);
			stateMachine.processEvent(GarvevoVideoControllerEvent.ERROR);
		}
	}

	/**
	 * Progress is shown, content is paused, and then the player is switched to the ad; progress is
	 * hidden again from onVideoLoaded or onError.
	 */
	private void playAd(Ad ad) {
		callback.showProgress();
		callback.pauseContent();
		callback.switchToAd(ad);
	}

	/**
	 * Each report helper makes one GET with HttpRequester and only logs failures; the reporter
	 * threads call them, not the caller's thread.
	 */
	private void reportAdError(String url) {
		HttpRequester requester = new HttpRequester();
		try {
			requester.performHttpGet(url, null);
			LOGGER.d("Error reported successfully at URL: " + url);
		} catch (Exception e) {
			LOGGER.e("Error reporting failed.", e);
		}
	}


	private void reportVideoTracking(VideoClick clickTracking) {
		HttpRequester requester = new HttpRequester();
		String url = clickTracking.getUri();
		try {
			requester.performHttpGet(url, null);
			LOGGER.d("Video tracking reported successfully at URL: " + url);
		} catch (Exception e) {
			LOGGER.e("Video tracking reporting failed.", e);
		}
	}

	private void reportTrackingEvent(TrackingEvent event) {
		HttpRequester requester = new HttpRequester();
		String url = event.getUri();
		try {
			requester.performHttpGet(url, null);
			LOGGER.d("Tracking event reported successfully at URL: " + url);
		} catch (Exception e) {
			LOGGER.e("Tracking event reporting failed.", e);
		}
	}

	private void reportImpression(Impression impression){
		HttpRequester requester = new HttpRequester();
		String url = impression.getUrl();
		try {
			requester.performHttpGet(url, null);
			LOGGER.d("Impression reported successfully at URL: " + url);
		} catch (Exception e) {
			LOGGER.e("Impression reporting failed.", e);
		}
	}

	/**
	 * On the first call this builds the state machine and registers the wait-for-PREPARED listener
	 * before sending PREPARE, so a move to PREPARED during that call is still seen. Later calls
	 * just send PLAY, which the rule table routes by state, for example from FETCHING_ADS to
	 * WAITING_FOR_ADS.
	 */
	public void play() {
		callback.showProgress();
		if(stateMachine == null){
			initFSM();
			waitForPreparedRunnable.run();
			stateMachine.processEvent(GarvevoVideoControllerEvent.PREPARE);
		}else{
			stateMachine.processEvent(GarvevoVideoControllerEvent.PLAY);
		}
	}

	/**
	 * Does nothing until the state machine exists.
	 */
	public void pause() {
		if(stateMachine != null)
		stateMachine.processEvent(GarvevoVideoControllerEvent.PAUSE);
	}

	/**
	 * May be called before play(); initFSM does not rebuild an existing machine.
	 */
	public void prepare() {
		initFSM();
		stateMachine.processEvent(GarvevoVideoControllerEvent.PREPARE);
	}

	public void stop() {
		if(stateMachine != null)
		stateMachine.processEvent(GarvevoVideoControllerEvent.STOP);
	}

	/**
	 * setFullscreen(false) before any state machine exists does nothing. setFullscreen(true) then
	 * starts the same load-then-play flow as play(), without showing progress, and adds fullscreen
	 * once PLAY has been sent.
	 */
	public void setFullscreen(boolean fullscreen) {
		if(stateMachine == null){
			if(fullscreen){
				initFSM();
				waitForPreparedAndTriggerFullscreenRunnable.run();
				stateMachine.processEvent(GarvevoVideoControllerEvent.PREPARE);
			}
		}else{
			stateMachine.processEvent(fullscreen ? GarvevoVideoControllerEvent.FULLSCREEN_ON : GarvevoVideoControllerEvent.FULLSCREEN_OFF);
		}
	}

	/**
	 * Each reporter builds its Thread when constructed and starts it in report(). A Thread can be
	 * started only once, so each instance reports once and callers create a new one per event.
	 */
	private class ImpressionReporter{
		private Ad ad;

		public ImpressionReporter(Ad ad) {
			this.ad = ad;
		}

		private Thread thread = new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {
				// Reports every impression URL of the inline ad in turn on this thread.
				List<Impression> impressions = ad.getInLine().getImpressions();
				for(Impression i : impressions){
					reportImpression(i);
				}
			}
		});

		public void report(){
			thread.start();
		}
	}

	private class VideoClickReporter{
		private Ad ad;

		public VideoClickReporter(Ad ad) {
			this.ad = ad;
		}

		private Thread thread = new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {
				// Click trackings are reported whether or not a click-through exists.
				Linear linear = (Linear) ad.getInLine().getCreatives().get(0);
				VideoClicks videoClicks = linear.getVideoClicks();

				if (videoClicks != null) {
					for (VideoClick tracking : videoClicks.getClickTrackings()) {
						reportVideoTracking(tracking);
					}
				}
			}
		});

		public void report(){
			thread.start();
		}
	}

	private class ErrorReporter{
		private Ad ad;

		public ErrorReporter(Ad ad) {
			this.ad = ad;
		}

		private Thread thread = new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {
				// Every error URI of the inline ad is requested in turn.
				List<String> errorURIs = ad.getInLine()
						.getErrors();
				for (String uri : errorURIs) {
					reportAdError(uri);
				}
			}
		});

		public void report(){
			thread.start();
		}
	}

	/**
	 * Reports the tracking URLs of the first creative whose type equals the given event. Linear
	 * and NonLinearAds creatives are handled; any other kind is logged and skipped.
	 */
	private class TrackingReporter{
		private TrackingEventType trackingEventType;
		private Ad ad;

		public TrackingReporter(TrackingEventType event, Ad ad) {
			this.trackingEventType = event;
			this.ad = ad;
		}

		private Thread thread = new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {
				Creative creative = ad.getInLine().getCreatives().get(0);
				List<TrackingEvent> trackingEvents = null;
				if(creative instanceof Linear){
					trackingEvents = ((Linear) creative).getTrackingEvents();
				}
				if(creative instanceof NonLinearAds){
					trackingEvents = ((NonLinearAds) creative).getTrackingEvents();
				}
				if(trackingEvents != null){
					for (TrackingEvent event : trackingEvents) {
						// Several tracking entries may share a type, and each matching one is
						// reported; for example, two complete entries give two GETs.
						if (event.getEventType() == trackingEventType) {
							LOGGER.d("Reporting event: " + trackingEventType);
							reportTrackingEvent(event);
						}
					}
				}else{
					LOGGER.d("No events to be reported for: " + trackingEventType);
				}
			}
		});

		public void report(){
			thread.start();
		}
	}
}
