/*
 * Drives a home-screen app widget that shows music player controls and a list of recent activity
 * rows. If the config has no MusicViewController section, it uses a feed-only layout and skips the
 * player wiring. Every widget button is a PendingIntent aimed back at this service with a custom
 * action, and onStartCommand dispatches that action. The feed is fetched through DataAccess, and
 * RecentActivityReadyListener stores the result and rebuilds the rows. Player state changes arrive
 * through MediaPlayerObserverImpl, which toggles the play, pause and progress views. Every change
 * mutates the one shared remoteViews, and updateAppWidget pushes its whole state.
 */
package com.zalralor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.recentactivity.RecentActivity;
import com.zalralor.app_1588.recentactivity.RecentActivityModel;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import java.util.Hashtable;
import java.util.List;

public class MoroWidgetUpdateService extends AbstractService {
	public static final String TAG = MoroWidgetUpdateService.class.getName();
	
	// CUSTOM ACTIONS
	private static final String ACTION_PLAY               ="com.zalralor.app_1588.ACTION_PLAY";
	private static final String ACTION_NEXT               ="com.zalralor.app_1588.ACTION_NEXT";
	private static final String ACTION_PREV               ="com.zalralor.app_1588.ACTION_PREV";
	private static final String ACTION_REFRESH            ="com.zalralor.app_1588.ACTION_REFRESH";
	private static final String ACTION_OFFICIALACTIVITY   ="com.zalralor.app_1588.ACTION_OFFICIALACTIVITY";
	private static final String ACTION_USERACTIVITY       ="com.zalralor.app_1588.ACTION_USERACTIVITY";
	
	/**
	 * Latest model from RecentActivityReadyListener. It stays null until a fetch succeeds, and in
	 * that case buildRecentActivityContent adds no rows.
	 */
	private RecentActivityModel activityDataModel;
	
	/**
	 * Static, and refreshed from MoroWidgetProvider by updateMediaStreamer before each player call
	 * path; onDestroy clears it.
	 */
	private static MediaPlayerService mediaPlayerService = null;
	
	private ComponentName thisWidget;
	/**
	 * A single accumulated view tree. Setters only record changes here, so state such as the
	 * highlighted tab or button visibility carries into every later push.
	 */
	private RemoteViews remoteViews;
	private RecentActivityReadyListener recentActivityListener = new RecentActivityReadyListener();
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	/**
	 * Last state handled by the observer. Starting at LOADING means the first different state
	 * changes the UI, while a repeat of the same state is ignored.
	 */
	private MediaPlayerStates currState = MediaPlayerStates.LOADING;
	
	/**
	 * Read from the config on the first getRecentActivity call; being static, it outlives the
	 * service instance.
	 */
	private static String          feedUrl          = null;
	/**
	 * onStartCommand runs button actions only while this is at most 2. stopLoading lowers it by
	 * one but never below zero.
	 */
	private static byte            servicesLoading = 0;
	/**
	 * Set in firstTimeSetup; it picks the layout and decides whether player wiring and player
	 * checks happen.
	 */
	private static boolean         noMusic          = false;
	private        Runnable        activityUpdater;
	/**
	 * Chooses the feed section that buildRecentActivityContent reads: "official" when true,
	 * "users" otherwise. Only the posted runnables set it.
	 */
	private static boolean         officialActivitySelected = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Both are null only on a fresh instance; firstTimeSetup then builds the views and pushes
		// them.
		if (remoteViews == null && thisWidget == null) {
			// Only needs to be set once per instance.
			thisWidget = new ComponentName(this, MoroWidgetProvider.class);
			firstTimeSetup();
		}
	}
	
	/**
	 * Copies the provider's streamer into the static field and reports whether one exists. Each
	 * player path checks this first, because the provider may not hold a streamer yet.
	 */
	private boolean updateMediaStreamer() {
		mediaPlayerService = MoroWidgetProvider.getMediaStreamer();
		return mediaPlayerService != null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A sticky service restarted by the system gets a null intent, in which case nothing is
		// dispatched.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				if (servicesLoading <= 2) {
					playButton();
				}
			} else if (ACTION_NEXT.equals(action)) {
				if (servicesLoading <= 2) {
					nextButton();
				}
			} else if (ACTION_PREV.equals(action)) {
				if (servicesLoading <= 2) {
					prevButton();
				}
			} else if (ACTION_REFRESH.equals(action)) {
				if (servicesLoading <= 2) {
					// Shows a single loading row and pushes it at once. The listener's onDataReady
					// or onDataError then replaces that row.
					loadingRecentActivity(true);
					
					getRecentActivity();
				}
			} else if (ACTION_OFFICIALACTIVITY.equals(action)) {
				if (servicesLoading <= 2) {
					officialActivityButton();
				}
			} else if (ACTION_USERACTIVITY.equals(action)) {
				if (servicesLoading <= 2) {
					userActivityButton();
				}
			} else {
				// Any other or absent action rebuilds the whole widget from scratch.
				firstTimeSetup();
			}
		}
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	/**
	 * Clamped decrement: 1 becomes 0, and 0 stays 0. Called by the render paths and by the error
	 * callback.
	 */
	private void stopLoading() {
		if (servicesLoading != 0) {
			--servicesLoading;
		}
		if (servicesLoading <= 0) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the callback and unregistering the observer keeps the handler and the player
		// from calling back into this destroyed instance.
		handler.removeCallbacks(activityUpdater);
		mediaPlayerService = null;
		MediaPlayerService.unRegisterObserver(observer);
	}
	
	/**
	 * Builds the widget views. Called when the service is created
	 * and again from onStartCommand() for an intent with no known action.
	 */
	private void firstTimeSetup() {
		if (confMan == null) {
			confMan = ConfigManager.get();
		}
		
		// Checks to see if app 
		// is shipped without music
		noMusic = !confMan.hasSection("MusicViewController");
		
		if (noMusic) {
			// The feed-only layout has no track info, so the app name fills the artist_name slot.
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			remoteViews.setTextViewText(R.id.artist_name, getString(R.string.app_name));
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
			
			// The observer's state callbacks are what later swap the loading controls for play or
			// pause.
			MediaPlayerService.registerObserver(observer);
			updateMediaStreamer();
			
			// Create an Intent to launch Home
			Intent launch = new Intent(context, Home.class);
			PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Set the launcher pendingIntent
			remoteViews.setImageViewResource(R.id.logo, R.drawable.icon);
			remoteViews.setOnClickPendingIntent(R.id.logo, pending);
			
			// Starts in the loading look: empty artist and album, a loading title, and a visible
			// progress container. It passes false because the updateAppWidget call at the end
			// pushes everything at once.
			makeControlsForLoadingState(false);
			
			// ACTION_PLAY
			Intent playIntent = new Intent(this, MoroWidgetUpdateService.class);
			playIntent.setAction(ACTION_PLAY);
			// All service PendingIntents use request code 0 and no flags. They stay distinct
			// because PendingIntent matching compares the intent action, and each action differs.
			PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.play_button, playPendingIntent);
			// Play and pause share one intent; playButton decides whether to play or pause by
			// asking the player whether it is playing.
			remoteViews.setOnClickPendingIntent(R.id.pause_button, playPendingIntent);
			
			// ACTION_PREV
			Intent prevIntent = new Intent(this, MoroWidgetUpdateService.class);
			prevIntent.setAction(ACTION_PREV);
			PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.previous_btn, prevPendingIntent);
			
			// ACTION_NEXT
			Intent nextIntent = new Intent(this, MoroWidgetUpdateService.class);
			nextIntent.setAction(ACTION_NEXT);
			PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.next_btn, nextPendingIntent);
		}
		
		// ACTION_OFFICIALACTIVITY
		Intent officialActivityIntent = new Intent(this, MoroWidgetUpdateService.class);
		officialActivityIntent.setAction(ACTION_OFFICIALACTIVITY);
		PendingIntent officialActivityPendingIntent = PendingIntent.getService(this, 0, officialActivityIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.official_activity_button, officialActivityPendingIntent);
		
		// Official menu option label, not highlighted
		SpannableString officialActivityText = new SpannableString(getString(R.string.official) +" "+ getString(R.string.recent_activity));
		// A NORMAL span keeps this label unbolded; userActivityButton below bolds the user label
		// instead.
		officialActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, officialActivityText.length(), 0);
		remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
		
		// ACTION_USERACTIVITY
		Intent userActivityIntent = new Intent(this, MoroWidgetUpdateService.class);
		userActivityIntent.setAction(ACTION_USERACTIVITY);
		PendingIntent userActivityPendingIntent = PendingIntent.getService(this, 0, userActivityIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.user_activity_button, userActivityPendingIntent);
		
		// User menu option label, not highlighted
		SpannableString userActivityText = new SpannableString(getString(R.string.user) +" "+ getString(R.string.recent_activity));
		userActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, userActivityText.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
		
		// ACTION_REFRESH
		Intent refreshIntent = new Intent(this, MoroWidgetUpdateService.class);
		refreshIntent.setAction(ACTION_REFRESH);
		PendingIntent refreshPendingIntent = PendingIntent.getService(this, 0, refreshIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);
		
		// Show the user button selected by default
		userActivityButton();
		
		// LOAD RECENT ACTIVITY
		getRecentActivity();
		
		// One push carries every change built above.
		updateAppWidget();
	}
	
	private void getRecentActivity() {
		if (feedUrl == null) {
			if (confMan == null) {
				confMan = ConfigManager.get();
			}
			feedUrl = confMan.getRecentActivityUrl();
		}
		// Requests fresh data under the "RecentActivity" name; the result or error goes to
		// recentActivityListener.
		DataAccess.newInstance().getFreshData(feedUrl, "RecentActivity", recentActivityListener, null);
	}
	
	private void buildRecentActivityContent(boolean refreshView) {
		stopLoading();
		
		// Recreates an empty tree of the right layout if none exists, so a callback can still
		// render rows.
		if (remoteViews == null) {
			if (noMusic) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			} else {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
			}
		}
		// Clears old rows first; without this, each rebuild would append below the previous list.
		remoteViews.removeAllViews(R.id.activity_wrapper);
		
		String message = getString(R.string.error_msg_no_app_data);
		if (activityDataModel != null) {
			List<DataRow> recents;
			
			if (officialActivitySelected) {
				recents = activityDataModel.getRecentActivity("official");
			} else {
				recents = activityDataModel.getRecentActivity("users");
			}
			
			// Serves both as the row cap and as each row's PendingIntent request code. Link
			// intents may differ only in their guid extra, which PendingIntent matching ignores,
			// so distinct codes keep FLAG_UPDATE_CURRENT from overwriting earlier rows. Example:
			// after the eighth row is added, counter++ == 8 is true, so at most 8 rows appear.
			int counter = 1;
			for (DataRow recent : recents) {
				String iconUrl = recent.getValue(Keys.get(R.string.K_TWO_X));
				RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);

				// For comments, the text is the message, or the summary when the message is empty.
				// For other types it is the detail text, then the title text, and then the summary
				// if the text is still empty.
				if (recent.getValue(R.string.K_TYPE).equals("comment")) {
					if (Utils.isEmpty(recent.getValue(R.string.K_MESSAGE))) {
					message = recent.getValue(R.string.K_SUMMARY);
					}else{
					message = recent.getValue(R.string.K_MESSAGE);
					}
				} else {
					if (Utils.isEmpty(recent.getValue(R.string.K_DETAIL_TEXT))) {
						message = recent.getValue(R.string.K_TITLE_TEXT);
					}else{
						message = recent.getValue(R.string.K_DETAIL_TEXT);
					}
					if (Utils.isEmpty(message)) {
						message = recent.getValue(R.string.K_SUMMARY);
					}
				}
				
				remoteRowViews.setTextViewText(R.id.activity_content, message);
				
				remoteRowViews.setTextColor(R.id.activity_content, Color.WHITE);
				
				String nickname = recent.getValue(R.string.K_NAME);
				if (!Utils.isEmpty(nickname)) {
					remoteRowViews.setTextViewText(R.id.nickname, nickname);
					remoteRowViews.setTextColor(R.id.nickname, Color.WHITE);
					remoteRowViews.setViewVisibility(R.id.nickname, View.VISIBLE);
				}
				
				// An icon is set only when the row has a K_TWO_X URL; the bitmap comes from
				// ImageAccess for that URL.
				if (!Utils.isEmpty(iconUrl)) {
					// LOAD ICON IMAGE
					Bitmap bm = ImageAccess.get().getImage(iconUrl);
					remoteRowViews.setBitmap(R.id.activity_icon, "setImageBitmap", bm);
				}
				
				String contentUrl = recent.getValue(R.string.K_LINK);
				Intent intent;
				PendingIntent pendingIntent;
				// Rows with a link open the target resolved by LaunchActionHelper. Rows without
				// one open RecentActivity with request code 0, which they can share because their
				// intents are identical.
				if (!Utils.isEmpty(contentUrl)) {
					intent = LaunchActionHelper(contentUrl);
					pendingIntent = PendingIntent.getActivity(context, counter, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pendingIntent);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pendingIntent);
				} else {
					intent = new Intent(context, RecentActivity.class);
					pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pendingIntent);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pendingIntent);
				}
				remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
				if (counter++ == 8) {
					break;
				}
			}
		}
		
		if (refreshView) {
			updateAppWidget();
		}
	}
	
	/**
	 * Sends the whole remoteViews to the provider component. A NullPointerException, for example
	 * from a missing tree, is logged instead of thrown.
	 */
	private void updateAppWidget() {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		} catch (NullPointerException npe) {
			Log.e(TAG, "", npe);
		}
	}
	
	private void loadingRecentActivity(boolean refreshView) {
		// Assumes remoteViews already exists, so firstTimeSetup must have run first.
		remoteViews.removeAllViews(R.id.activity_wrapper);
		
		RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
		remoteRowViews.setTextViewText(R.id.activity_content, getString(R.string.loading));
		remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
		
		if (refreshView) {
			updateAppWidget();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Does nothing when there is no streamer or the network is down; otherwise it toggles on
	 * isPlaying.
	 */
	private void playButton() {
		if (updateMediaStreamer()) {
			if (mediaPlayerService.isNetworkUp()) {
				if (mediaPlayerService.isPlaying()) {
					pause();
				} else {
					play();
				}
			}
		}
	}
	
	private void prevButton() {
		if (updateMediaStreamer()) {
			if (mediaPlayerService.isNetworkUp()) {
				// Shows loading controls and pushes them before asking for the previous item; the
				// observer restores play or pause once the player reports a new state.
				makeControlsForLoadingState(true);
				mediaPlayerService.playPrevItem();
			}
		}
	}
	
	private void nextButton() {
		if (updateMediaStreamer()) {
			if (mediaPlayerService.isNetworkUp()) {
				// Same pattern as prevButton, but for the next item.
				makeControlsForLoadingState(true);
				mediaPlayerService.playNextItem();
			}
		}
	}
	
	private void pause() {
		// Shows the play button, then the progress indicator, and pushes. The real pause is posted
		// to the handler, so this widget update is sent before the player is touched.
		makeControlsForPausedState(false);
		makeLoadingControls(true);
		
		// Pause through the handler
		handler.postDelayed(pauseMediaRunnable, 0);
	}
	
	private void play() {
		// Mirrors pause(): shows the pause button plus the progress indicator, and posts the
		// actual start.
		makeControlsForPlayingState(false);
		makeLoadingControls(true);
		
		// Play through the handler
		handler.postDelayed(playMediaRunnable, 0);
	}
	
	Runnable playMediaRunnable = new Runnable() {
		@Override
		public void run() {
			// A paused player resumes where it stopped; in any other state streaming starts anew.
			if (mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				mediaPlayerService.resume();
			} else {
				mediaPlayerService.startStreaming();
			}
		}
	};
	
	Runnable pauseMediaRunnable = new Runnable() {
		@Override
		public void run() {
			mediaPlayerService.pause();
		}
	};
	
	/**
	 * With clear set, it blanks the three text fields and pushes directly. Otherwise it reads the
	 * current item, preferring a non-empty ShoutCast title for MPEG streams. Any exception, such
	 * as a missing current item, is only logged.
	 */
	private void updateTrackInfo(boolean clear, boolean refreshView) {
		try {
			if (clear) {
				remoteViews.setTextViewText(R.id.artist_name, "");
				remoteViews.setTextViewText(R.id.track_title, "");
				remoteViews.setTextViewText(R.id.album_name, "");
				
				if (refreshView) {
					// UPDATE APP WIDGET
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
					appWidgetManager.updateAppWidget(thisWidget, remoteViews);
				}
			} else if (updateMediaStreamer()){
				// GET CURRENT TRACK AND UPDATE UI
				DataRow row = mediaPlayerService.getCurrentPlayingItem();
				remoteViews.setTextViewText(R.id.artist_name, row.getValue(R.string.K_ARTIST));
				
				if (mediaPlayerService.getMpegStream() && !mediaPlayerService.getShoutCastSongTitle().isEmpty()) {
					remoteViews.setTextViewText(R.id.track_title, mediaPlayerService.getShoutCastSongTitle());
				} else {
					remoteViews.setTextViewText(R.id.track_title, row.getValue(R.string.K_TITLE));
				}
				
				remoteViews.setTextViewText(R.id.album_name, row.getValue(R.string.K_ALBUM));
				
				if (refreshView) {
					// UPDATE APP WIDGET
					updateAppWidget();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Bolds and colors the official label, resets the user label, shows a loading row, and pushes.
	 * The rebuild is then posted and reuses the cached model without a new fetch.
	 */
	private void officialActivityButton() {
		int setColor = Color.WHITE;
		int notSetColor = 0xBDBDBDBD;

		// Highlight the official menu option
		SpannableString officialActivityText = new SpannableString(getString(R.string.official) +" "+ getString(R.string.recent_activity));
		officialActivityText.setSpan(new StyleSpan(Typeface.BOLD), 0, officialActivityText.length(), 0);
		
		// User menu option not highlighted
		SpannableString userActivityText = new SpannableString(getString(R.string.user) +" "+ getString(R.string.recent_activity));
		userActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, userActivityText.length(), 0);
		
		remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
		remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
		
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", setColor);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", notSetColor);

		loadingRecentActivity(false);
		updateAppWidget();
		
		// OFFICIAL ACTIVITY, built through the handler
		handler.postDelayed(loadOfficialActivity, 0);
	}
	
	Runnable loadOfficialActivity = new Runnable() {
		@Override
		public void run() {
			// The flag is set here rather than in the button method, so flag and rebuild change
			// together on the handler.
			officialActivitySelected = true;
			buildRecentActivityContent(true);
		}
	};

	
	/**
	 * Mirror of officialActivityButton, but with the user tab selected.
	 */
	private void userActivityButton() {
		int setColor = Color.WHITE;
		int notSetColor = 0xBDBDBDBD;
		
		// Official menu option not highlighted
		SpannableString officialActivityText = new SpannableString(getString(R.string.official) +" "+ getString(R.string.recent_activity));
		officialActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, officialActivityText.length(), 0);

		// Highlight the user menu option
		SpannableString userActivityText = new SpannableString(getString(R.string.user) +" "+ getString(R.string.recent_activity));
		userActivityText.setSpan(new StyleSpan(Typeface.BOLD), 0, userActivityText.length(), 0);
		
		remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
		remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
		
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", notSetColor);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", setColor);

		loadingRecentActivity(false);
		updateAppWidget();
		
		// USER ACTIVITY, built through the handler
		handler.postDelayed(loadUserActivity, 0);
	}
	
	Runnable loadUserActivity = new Runnable() {
		@Override
		public void run() {
			officialActivitySelected = false;
			buildRecentActivityContent(true);
		}
	};
	
	/**
	 * Only reveals the progress container; play and pause visibility stays as it was.
	 */
	private void makeLoadingControls(boolean refreshView) {
		Log.d(TAG, "hidePlayPauseControls()");
		remoteViews.setViewVisibility(R.id.progress_container, View.VISIBLE);
		
		if (refreshView) {
			updateAppWidget();
		}
	}
	
	/**
	 * Also counts one loading step finished, then swaps to the pause button and hides progress.
	 */
	private void makeControlsForPlayingState(boolean refreshView) {
		Log.d(TAG, "makeControlsForPlayingState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.GONE);
		remoteViews.setViewVisibility(R.id.pause_button, View.VISIBLE);
		if (refreshView) {
			updateAppWidget();
		}
	}
	
	private void makeControlsForPausedState(boolean refreshView) {
		Log.d(TAG, "makeControlsForPausedState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.pause_button, View.GONE);
		if (refreshView) {
			updateAppWidget();
		}
	}
	
	/**
	 * Empties artist and album, shows the loading text as the title, and reveals progress, without
	 * pushing unless asked.
	 */
	private void makeControlsForLoadingState(boolean refreshView) {
		remoteViews.setTextViewText(R.id.artist_name, "");
		remoteViews.setTextViewText(R.id.album_name, "");
		remoteViews.setTextViewText(R.id.track_title, getString(R.string.loading));
		makeLoadingControls(false);
		if (refreshView) {
			updateAppWidget();
		}
	}
	
	/**
	 * Builds the intent for a moro:// content link, falling back to the
	 * recent activity screen when the link can't be resolved.
	 */
	private Intent LaunchActionHelper(String url) {
		Hashtable<String, String> sections = confMan.getControllerToSectionMap();
		String contentId = null;
		Intent intent = new Intent(context, RecentActivity.class);
		try {
			if (UrlUtils.isMoroUrl(url)) {
				String[] parts = Strings.removeSpaces(url.substring(7)).split("\\?");
				String controller = parts[0];
				String activityName = confMan.getControllerToSectionMap().get(controller);
				if (!Utils.isEmpty(activityName)) {
					if (parts.length > 1 && !Utils.isEmpty(parts[1])) {
						String[] params = parts[1].split("=");
						if (params.length > 1) {
							contentId = params[1];
						}
					}
				} else {
					activityName = sections.get(controller);
				}
				
				if (!Utils.isEmpty(activityName)) {
					Intent target = null;
					try {
						Class<?> clazz = Class.forName(Strings.build(new String[] {context.getPackageName(), ".", Utils.prependSubPkgName(activityName)}));
						target = new Intent(context, clazz);
						// NEW_TASK is set because the activity is started from the widget rather
						// than from an activity.
						target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (!Utils.isEmpty(contentId)) {
							target.putExtra(IntentExtras.get("guid"), contentId);
						}
						return target;
					} catch (Exception e) {
						if (target != null) {
							intent = target;
						}
						Log.e(TAG, "Error starting activity", e);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error starting activity", e);
		}
		return intent;
	}
	
	private class RecentActivityReadyListener extends OnDataReadyAdapter {
		@Override
		public void onDataReady(Object dataModel) {
			activityDataModel = (RecentActivityModel) dataModel;
			
			if (activityDataModel != null) {
				// Saves a non-null model to the file system under "recent_activity".
				FileSystemAccessor.get().putObjectToFile("recent_activity", activityDataModel);
			}
			

			// When a player exists but is not playing, forcing PAUSED swaps the loading controls
			// for the play button and fills the track info. That happens only if currState was not
			// already PAUSED.
			if (!noMusic && updateMediaStreamer()) {
				if (!mediaPlayerService.isPlaying()) {
					observer.handleStateChanged(MediaPlayerStates.PAUSED);
					observer.handleProgressChanged(mediaPlayerService.getProgress(), mediaPlayerService.getElapsedTime());
				}
			}
			buildRecentActivityContent(true);
		}
		
		/**
		 * @see com.zalralor.events.OnDataReadyAdapter#onDataError(Exception)
		 */
		@Override
		public void onDataError(Exception e) {
			// Replaces the row list with a single error row and pushes it.
			Log.e(TAG, "", e);
			stopLoading();
			remoteViews.removeAllViews(R.id.activity_wrapper);
			RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
			remoteRowViews.setTextViewText(R.id.activity_content, getString(R.string.error_msg_no_app_data));
			remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
			updateAppWidget();
		}
	};
	
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		@Override
		public void handleProgressChanged(int progress, String elapsedTimeStr) {
			// Progress ticks while playing move the state to PLAYING if the player never reported
			// it.
			if (mediaPlayerService.isPlaying()) {
				if (currState != MediaPlayerStates.PLAYING) {
					handleStateChanged(MediaPlayerStates.PLAYING);
				}
			}
		}
		
		@Override
		public void handleStateChanged(MediaPlayerStates newState) {
			Log.d(TAG, "handleStateChanged: "+ newState);
			// Duplicate states are dropped here, so each branch runs only on a real change.
			if (currState != newState) {
				currState = newState;
				switch (newState) {
				case LOADING:
				case DESTROYED:
					// DO NOTHING
					break;
				case PLAYING:
					makeControlsForPlayingState(false);
					updateTrackInfo(false, true);
					break;
				case PAUSED:
					makeControlsForPausedState(false);
					updateTrackInfo(false, true);
					break;
				case COMPLETED:
					stopLoading();
					updateTrackInfo(false, true);
					break;
				case REFRESH_TITLE:
					updateTrackInfo(false, true);
					break;
				
				// NOT MUSIC STATES
				case IDLE:
					// Writes track info without pushing, then shows paused controls and pushes
					// both together.
					updateTrackInfo(false, false);
					makeControlsForPausedState(true);
					break;
				// Any other state is shown as playing.
				default:
					// UPDATE PLAY STATE
					makeControlsForPlayingState(true);
				}
			}
		}

		@Override
		public void handleNetworkStateChanged(boolean networkUp) {
			// Either network change pauses playback when the current state is PLAYING, through the
			// same loading-then-pause path as the button.
			if (updateMediaStreamer()) {
				if (currState == MediaPlayerStates.PLAYING) {
					pause();
				}
			}
		}
	}
}
