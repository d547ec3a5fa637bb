/*
 * Keeps a foreground notification in step with a media player helper and turns taps on that
 * notification back into player commands. onCreate registers an observer on the helper, and each
 * state change reaching handleStateChanged creates, rebuilds, blanks or removes the notification.
 * The buttons in the custom layout send PendingIntents to this same service, where onStartCommand
 * runs play, pause, next or cancel on the helper. The notification field serves as the "currently
 * shown" flag: many paths skip their work while it is null, createNotification sets it and takes a
 * wifi lock, and removeNotification clears it and releases the lock.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.home.Home;
import com.zalralor.app_1588.music.MusicDetail;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {
	public static final String TAG = MediaPlayerNotificationService.class.getName();
	
	/**
	 * Actions matched in onStartCommand; buildNotificationPlayer attaches each one to a button in
	 * the custom layout.
	 */
	public static final String ACTION_PLAY = "com.zalralor.app_1588.ACTION_PLAY";
	public static final String ACTION_PAUSE = "com.zalralor.app_1588.ACTION_PAUSE";
	public static final String ACTION_NEXT = "com.zalralor.app_1588.ACTION_NEXT";
	public static final String ACTION_CANCEL = "com.zalralor.app_1588.ACTION_CANCEL";
	
	
	private MediaPlayerHelper mediaPlayerHelper;
	private NotificationManager notificationMan;
	/**
	 * Null whenever no notification is shown, and the observer checks it before touching the
	 * notification.
	 */
	private Notification notification;
	/**
	 * Created only in createNotification, so buildNotification and clearNotification may run only
	 * after that, which the null checks on notification ensure.
	 */
	private android.support.v4.app.NotificationCompat.Builder mBuilder;
	/**
	 * Created on the first Honeycomb-or-later build and then reused, so every later build
	 * overwrites its text, image and button visibility.
	 */
	private RemoteViews notificationPlayer;
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	private WifiManager.WifiLock wifiLock;

	
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayerHelper = new MediaPlayerHelper();
		mediaPlayerHelper.registerObserver(observer);
		notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Log.d(TAG, "onCreate()");
	}
	
	@Override
	public void onDestroy() {
		removeNotification();
		// Unregistering stops the helper from calling back into a service that is being torn down.
		mediaPlayerHelper.unRegisterObserver(observer);
		stopSelf();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String action = intent.getAction();
			// Play and pause check the current state first because togglePlay flips it; a second
			// play tap while already playing would otherwise pause.
			if (ACTION_PLAY.equals(action)) {
				if (!mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
				}
			} else if (ACTION_PAUSE.equals(action)) {
				if (mediaPlayerHelper.isPlaying()) {
					mediaPlayerHelper.togglePlay();
				}
			} else if (ACTION_NEXT.equals(action)) {
				mediaPlayerHelper.playNextItem();
				
			} else if (ACTION_CANCEL.equals(action)) {
				// Removing the notification here also leaves the foreground state and releases the
				// wifi lock.
				mediaPlayerHelper.pause();
				removeNotification();
			}
		}
		// With START_STICKY the system may restart the service with a null intent, which is why
		// the intent is null-checked above.
		return START_STICKY;
	}
	
	
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

		@Override
		public void handleStateChanged(MediaPlayerStates playState) {
			Log.d(TAG, "********* New Play State " + playState.toString());
			switch (playState) {
				case PLAYING:
					makeControlsForPlayingState();
					break;
				case LOADING:
					makeControlsForLoadingState();
					break;
				// Paused, completed and idle all show the play button.
				case PAUSED: case COMPLETED: case IDLE:
					makeControlsForPausedState();
					break;
				case REFRESH_TITLE:
					updatePlayerContent(false);
					break;
				// DESTROYED is handled like LOADING: the notification is blanked to a loading text
				// or removed.
				case DESTROYED:
					updatePlayerContent(true);
					break;
				case SHOW_NEXT:
					showNextControls();
					break;
				case HIDE_NEXT:
					hideNextControls();
					break;
					
				// Any other state is treated as loading.
				default:
					makeControlsForLoadingState();
					break;
			}
		}
		
		
		private void hideNextControls() {
			if (notificationPlayer != null) {
				notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
				updateNotification();
			}
		}

		private void showNextControls() {
			if (notificationPlayer != null) {
				notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
				updateNotification();
			}
		}
		
		
		/**
		 * true blanks the notification on Honeycomb or later and removes it on older versions;
		 * false rebuilds it from the current item. Nothing happens while no notification is shown.
		 */
		private void updatePlayerContent(boolean refreshCleanUp) {
			if (notification != null) {
				if (refreshCleanUp) {
					if (Versions.minHoneycomb())
						clearNotification();
					else
						removeNotification();
				}
				else {
					buildNotification();
					updateNotification();
				}
			}
		}
		
		
		private void makeControlsForLoadingState() {
			updatePlayerContent(true);
		}
		
		
		/**
		 * Older versions use the plain title/text notification with no buttons, so a paused player
		 * removes it instead of showing a play button.
		 */
		private void makeControlsForPausedState() {
			if (notification != null) {
				if (Versions.minHoneycomb()) {
					showPlay();
					updateNotification();
				}
				else {
					removeNotification();
				}
			}
		}
		
		
		/**
		 * The first PLAYING creates the notification; later ones on Honeycomb or later swap in the
		 * pause button and rebuild. On older versions an existing notification is left unchanged.
		 */
		private void makeControlsForPlayingState() {
			if (notification == null) {
				createNotification();
			} 
			else if (Versions.minHoneycomb()) {
				showPause();
				updatePlayerContent(false);
			}
		}

		@Override
		public void handleNetworkStateChanged(boolean connectionUp) {
			// The paused-state update is followed by removal, so a network change always ends with
			// no notification.
			makeControlsForPausedState();
			removeNotification();
		}

	}
	
	
	private void showPlay() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
		}
	}
	
	private void showPause() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
		}
	}
	
	
	private void buildNotification() {
		DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
		String guid = currentItem.getValue(R.string.K_GUID);
		String songTitle = currentItem.getValue(R.string.K_TITLE);
		String artist = currentItem.getValue(R.string.K_ARTIST);
		String thumbUrl = currentItem.getValue(R.string.K_THUMBNAIL);
		
		
		// For title "Song" and artist "Band" the pieces are joined as the now_playing text, then "
		// Song - Band".
		CharSequence tickerText = buildTickerText(artist, songTitle);
		
		mBuilder.setTicker(tickerText);
		
		if (Versions.minHoneycomb()) {
			mBuilder.setContent(buildNotificationPlayer(artist, songTitle, thumbUrl));
			
		}
		else {
			mBuilder.setContentTitle(tickerText);
			mBuilder.setContentText(artist);
		}
		

		Class<?> c;
		// The tap target depends on the stored "has_music_section" preference.
		if (prefMan.getBoolean("has_music_section"))
			c = MusicDetail.class;
		else
			c = Home.class;
			
		Intent notificationIntent = new Intent(this, c);
		notificationIntent.putExtra(IntentExtras.get("guid"), guid);
		notificationIntent.putExtra(IntentExtras.get("artist"), artist);
		notificationIntent.putExtra(IntentExtras.get("song"), songTitle);
		// FLAG_UPDATE_CURRENT below replaces the extras of an existing PendingIntent, so a tap
		// opens the current track rather than an earlier one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		// Later changes to notificationPlayer appear only after updateNotification posts this
		// notification again.
		notification = mBuilder.build();
	}
	
	
	private void clearNotification() {
		// empties the artist and shows a loading text in place of the track title
		if (Versions.minHoneycomb()) {
			mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
		}
		else {
			mBuilder.setContentTitle(getString(R.string.loading));
			mBuilder.setContentText("");
		}
		
		notification = mBuilder.build();
		updateNotification();
	}


	private String buildTickerText(String artist, String songTitle) {
		return Strings.build(
			getResources().getString(R.string.now_playing), " ",
			songTitle, " ", "-", " ",
			artist
		);
	}
	
	
	/**
	 * The thumbnail is reset to the default icon here, and DownloadThumbnail replaces it when the
	 * download completes.
	 */
	private RemoteViews buildNotificationPlayer(String artist, String songTitle, String thumbUrl) {
		if (notificationPlayer == null) {
			notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
		}
		notificationPlayer.setTextViewText(R.id.track, songTitle);
		notificationPlayer.setTextViewText(R.id.artist, artist);
		notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);

		if (!Utils.isEmpty(thumbUrl))
			new DownloadThumbnail().execute(thumbUrl);
		
		if (mediaPlayerHelper.isPlaying()) {
			showPause();
		}
		else {
			showPlay();
		}
		
		// The next button is shown only when there is something to skip to: a count of 1 hides it,
		// and 2 shows it.
		if (mediaPlayerHelper.getPlaylistCount() > 1) {
			notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
		}
		else {
			notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
		}
		
			// play onclick event
		Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
		playIntent.setAction(MediaPlayerNotificationService.ACTION_PLAY);
		// All four PendingIntents use request code 0 but different actions, so the system keeps
		// them distinct and each button sends its own action.
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);
		
			// pause onclick event
		Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
		pauseIntent.setAction(MediaPlayerNotificationService.ACTION_PAUSE);
		PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);
		
			// next onclick event
		Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
		nextIntent.setAction(MediaPlayerNotificationService.ACTION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
		
			// cancel onclick event
		Intent closeIntent = new Intent(this, MediaPlayerNotificationService.class);
		closeIntent.setAction(MediaPlayerNotificationService.ACTION_CANCEL);
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, closePendingIntent);
		
		return notificationPlayer;
	}
	
	
	private void createNotification() {
		try {
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOngoing(true);
			
			buildNotification();
			// The id TAG.hashCode() is the same one used by notify and cancel, so they all act on
			// this one notification.
			startForeground(TAG.hashCode(), this.notification);
			
			WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);		// Prevent the wifi from turning off while the music plays
			// A new lock is made on each creation; removeNotification releases it whenever it is
			// held.
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
			
			if (!wifiLock.isHeld())
				wifiLock.acquire();
		}
		catch (Exception e) {
			// On failure the notification may stay null, so the next PLAYING state tries to create
			// it again.
			Log.e(TAG, "Error in createNotification", e);
		}
	}
	
	
	private void removeNotification() {
		// Clearing notification afterwards makes later updates and thumbnail callbacks skip their
		// work.
		stopForeground(true);		// Remove the notification
		notificationMan.cancel(TAG.hashCode());
		notification = null;
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}
	
	
	private void updateNotification() {
		// Posting only when the notification is set keeps late updates from bringing back a
		// notification that was removed.
		if (notification != null) {
			notificationMan.notify(TAG.hashCode(), this.notification);
		}
	}
	
	
	/**
	 * Fetches the image off the main thread; onPostExecute runs back on the main thread, where the
	 * RemoteViews is updated.
	 */
	private class DownloadThumbnail extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return ImageAccess.get().getImage(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// The notification may have been removed during the download, so the bitmap is applied
			// only if it still exists.
			if (result != null && notificationPlayer != null && notification != null) {
				notificationPlayer.setImageViewBitmap(R.id.thumbnail, result);
				updateNotification();
			}
		}
		
	}
	
}
