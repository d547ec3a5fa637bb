/*
 * Wires up the home screen's music player. execute picks the player view, shows or hides it from
 * the launcher data, starts call-state listening on phones and requests the autoplay music data.
 * The data callbacks then store music flags in preferences, bind the player service and set up the
 * player view. The bound service and its flag live in static fields, which the static getters
 * expose to other code, and resume binds again only while not bound. destroy unbinds, stops the
 * notification service and call listening, and cleans up the player view.
 */
package com.zalralor.app_1588.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.music.MusicModel;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.IMediaPlayerLayout;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.mediaplayer.MediaPlayerLayoutPro;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerTask extends HomeTaskAbstract {

	public static final String TAG = MediaPlayerTask.class.getName();

	/**
	 * Assigned only in execute when Debug.MUSIC_ENABLED is set, so resume, destroy and the call
	 * listener depend on execute having run first.
	 */
	private IMediaPlayerLayout mediaPlayer;
	/**
	 * Stays false unless the launcher data row exists and its PLAYER_ENABLED value is true; false
	 * hides the player view and makes initMediaPlayer do nothing.
	 */
	private boolean isPlayerEnabled;
	private MyPhoneStateListener phoneStateListener;
	/**
	 * Static, so the bound service, its intent and the flag are shared by every instance and read
	 * through the static getters.
	 */
	private static MediaPlayerService mediaPlayerService;
	private static Intent notificationIntent;
	private static boolean mediaPlayerServiceBound;
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the flag lets the next resume bind again, and the notification service
			// started on connect is stopped along with it.
			mediaPlayerServiceBound = false;
			if ( notificationIntent != null ) {
				activity.stopService(notificationIntent);
			}
		}

		@Override
		public void onServiceConnected( ComponentName className, IBinder service) {
			// We've bound to MediaStreamer, cast the IBinder and get MediaStreamer instance.
			final MediaPlayerService.MediaStreamerBinder binder = (MediaPlayerService.MediaStreamerBinder) service;
			mediaPlayerService = binder.getService();
			mediaPlayerServiceBound = true;
			// Start media player notification services
			notificationIntent = new Intent(activity, MediaPlayerNotificationService.class);
			// Started on each connection; destroy and onServiceDisconnected stop it through this
			// same stored intent.
			activity.startService(notificationIntent);
		}

	};

	MediaPlayerTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		// Grab the correct media player for the app's edition.
		if ( Debug.MUSIC_ENABLED ) {
			if ( ConfigManager.get().isCore() ) {
				// Both player variants are stored through the IMediaPlayerLayout interface, so the
				// rest of the task does not depend on the edition.
				mediaPlayer = (MediaPlayerLayout) activity.findViewById(R.id.media_player);
			}
			else {
				mediaPlayer = (MediaPlayerLayoutPro) activity.findViewById(R.id.media_player);
			}
			// Is the lauchers data initialized?
			DataRow launcher = confMan.getData(R.string.K_LAUNCHER_DATA);
			if ( launcher != null ) {
				isPlayerEnabled = Utils.isTrue(launcher.getValue(R.string.PLAYER_ENABLED));
			}
			mediaPlayer.setLayoutVisibility((isPlayerEnabled) ? View.VISIBLE : View.GONE);
			// Only phones determine incoming call state, start the telephony manager if we're dealing with a phone (not moroconnect).
			if ( !isMoroConnect ) {
				initTelephonyMgr();
			}
			// Proceed with loading autoplay music.
			Log.i(TAG, "Getting music options...");
			String url = confMan.getMusicAutoplayUrl();
			// Asynchronous: the result arrives in OnMusicDataReadyListener, which binds the
			// service and sets up the player view.
			DataAccess.newInstance().getData(url, "Music", new OnMusicDataReadyListener());
		}
	}

	@Override
	public void resume() {
		// bindMediaPlayerService checks the music switch and the bound flag itself, so it is
		// called on every resume.
		bindMediaPlayerService();
		if ( Debug.MUSIC_ENABLED ) {
			mediaPlayer.updateMusicSettings();
		}
	}

	@Override
	public void destroy() {
		// Unbind media player service to prevent leak
		if ( mediaPlayerServiceBound ) {
			activity.unbindService(mediaPlayerServiceConnection);
			Log.i(TAG, "unbindService()");
			// Cleared by hand because unbindService does not call onServiceDisconnected.
			mediaPlayerServiceBound = false;
			mediaPlayerService = null;
		}
		Log.d(TAG, "--destroy media player task");
		// Stop media player notification
		if ( notificationIntent != null ) {
			activity.stopService(notificationIntent);
		}
		// Stop listening for call state changes
		if ( phoneStateListener != null ) {
			TelephonyManager telephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE stops all callbacks to this listener.
			telephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
		// Cleanup player
		if ( Debug.MUSIC_ENABLED ) {
			mediaPlayer.cleanup();
		}
	}

	/**
	 * Returns null before the connection callback has run and after destroy.
	 */
	public static MediaPlayerService getMediaStreamer() {
		return mediaPlayerService;
	}

	public static boolean isMediaStreamerBound() {
		return mediaPlayerServiceBound;
	}

	private void bindMediaPlayerService() {
		if ( Debug.MUSIC_ENABLED ) {
			if ( !mediaPlayerServiceBound ) {
				Intent intent = new Intent(activity, MediaPlayerService.class);
				// BIND_AUTO_CREATE creates the service if it is not running; the static fields are
				// filled later in onServiceConnected.
				activity.bindService(intent, mediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private void initMediaPlayer() {		
		if (isPlayerEnabled) {
			mediaPlayer.loadSettings();
			mediaPlayer.getUpdates();
			mediaPlayer.attach();
		}
	}

	private void initTelephonyMgr() {
		// Initialize MyPhoneCallListener for handling incoming phone calls.
		phoneStateListener = new MyPhoneStateListener();
		TelephonyManager telephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		int events = PhoneStateListener.LISTEN_CALL_STATE;
		telephonyMgr.listen(phoneStateListener, events);        
	}

	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Null when music is disabled or the service is not yet bound, and then call state
			// changes are ignored.
			MediaPlayerService mediaPlayerSvc = (Debug.MUSIC_ENABLED) ? MediaPlayerTask.getMediaStreamer() : null;

			if (mediaPlayerSvc != null) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Resumes only when the service is paused and the player recorded that it was
					// playing when the call began, so a track the user had paused stays paused.
					if (mediaPlayerSvc.getPlayerState() == MediaPlayerStates.PAUSED) {
						if (mediaPlayer.wasPlaying()) {
							mediaPlayerSvc.resume();
						}
					}
					break;
				// Ringing and off-hook share this branch, and each of these events records the
				// current playing state before pausing.
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Remember whether the player was playing before pausing it.
					if (mediaPlayerSvc.isPlaying()) {
						mediaPlayer.setWasPlaying(true);
					}
					else {
						mediaPlayer.setWasPlaying(false);
					}
					mediaPlayerSvc.pause();
					break;
				default:
					break;
				}
			}
		}
	}

	private class OnMusicDataReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(final Object data) {
			final MusicModel musicModel = (MusicModel) data;

			// The work is posted to the task's handler rather than run in the data callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					List<DataRow> startUpPlayList = musicModel.getStartUpMusic();
					// Startup is flagged when the startup playlist is non-empty, and the player is
					// flagged as included when the model counts more than zero items.
					prefMan.setBoolean("is_music_at_startup", !Utils.isEmpty(startUpPlayList));
					prefMan.setBoolean("is_player_include", (musicModel.getCount() > 0));
					// Binds the service before setting up the player view.
					bindMediaPlayerService();
					initMediaPlayer();
				}
			});
		}

		@Override
		public void onDataError(Exception e) {
			Log.i(TAG, "Music failed to load. Disregard message if music is disabled for this app.", e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Both flags are reset on failure so values from an earlier successful load do
					// not remain.
					prefMan.setBoolean("is_music_at_startup", false);
					prefMan.setBoolean("is_player_include", false);
					// Bind the player service if the app has a music section.
					if ( prefMan.getBoolean("has_music_section") ) {
						bindMediaPlayerService();
					}
					// Initialize player.
					initMediaPlayer();
				}
			});
		}
	}
}
