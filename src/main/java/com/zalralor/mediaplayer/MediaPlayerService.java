/*
 * Holds a playlist, an index to the current row and at most one MediaPlayer at a time. play stops
 * any earlier player or download, announces REFRESH_TITLE then LOADING, and prepares the track
 * asynchronously. onPrepared starts playback and schedules a progress report every second, and
 * onCompletion either moves on through the playlist or stops. Each state is stored at once but
 * delivered to the static observer list through a main-looper handler, so observer callbacks run
 * on the main thread. Clients reach the instance through the binder that onBind returns.
 */
package com.zalralor.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zalralor.app_1588.music.MusicModel;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the music playlist (track URL K_URL, or the copy in the device's library) and tells its
 * observers (player bars, widget, notification) of each state and, every second, of the progress
 * (percent) and elapsed time. A live mpeg stream is buffered to the cache first (DownloadThread).
 * Bound by the home screen's MediaPlayerTask.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String TAG = MediaPlayerService.class.getName();

	/**
	 * Static and copy-on-write: the list outlives each service instance, and observers may
	 * register or unregister while a notification loop walks it.
	 */
	private static final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<IMediaPlayerObserver>();
	/**
	 * Bound to the main looper, so observer callbacks and progress ticks run on the UI thread
	 * whichever thread changed the state.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static so a network state exists before any service does; onCreate and
	 * broadcastNetorkConnectionChanged update it.
	 */
	private static boolean networkUp = true;

	private final IBinder binder = new MediaStreamerBinder();
	private final List<DataRow> playlist = new ArrayList<DataRow>();
	/**
	 * getCurrentPlayingItem returns null whenever this is not below the playlist size, as with the
	 * empty list after clearPlayList.
	 */
	private int current;
	private MediaPlayer player;
	private MediaPlayerStates state = MediaPlayerStates.IDLE;
	private DownloadThread download;

	public class MediaStreamerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	private final Runnable progressUpdater = new Runnable() {
		public void run() {
			if (isPlaying()) {
				final int progress = getProgress();
				final String elapsed = getElapsedTime();
				for (IMediaPlayerObserver observer : observers) {
					observer.handleProgressChanged(progress, elapsed);
				}
				// The runnable reschedules itself only while playing, so pausing or stopping ends
				// the loop. stopPlayer also removes any pending tick.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		networkUp = Utils.isNetworkUp();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		destroy(false);
		super.onDestroy();
	}

	public static void registerObserver(IMediaPlayerObserver observer) {
		// A repeated registration is ignored, so each observer is told of each event once.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void unRegisterObserver(IMediaPlayerObserver observer) {
		observers.remove(observer);
	}

	/** Tells the observers that the network went up or down. */
	public static void broadcastNetorkConnectionChanged(final Boolean up) {
		networkUp = up;
		handler.post(new Runnable() {
			public void run() {
				for (IMediaPlayerObserver observer : observers) {
					observer.handleNetworkStateChanged(up);
				}
			}
		});
	}

	private void setState(final MediaPlayerStates newState) {
		state = newState;
		handler.post(new Runnable() {
			public void run() {
				for (IMediaPlayerObserver observer : observers) {
					observer.handleStateChanged(newState);
					// Each observer gets the callback with the new state first, then the one
					// without arguments.
					observer.handleStateChanged();
				}
			}
		});
	}

	// ---- playlist

	public void addPlaylist(List<DataRow> items) {
		playlist.addAll(items);
		// With more than one track the next control is shown: two tracks give SHOW_NEXT, one gives
		// HIDE_NEXT.
		setState(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
	}

	public void clearPlayList() {
		playlist.clear();
		current = 0;
		setState(MediaPlayerStates.HIDE_NEXT);
	}

	public List<DataRow> getCurrentPlaylist() {
		return playlist;
	}

	public DataRow getCurrentPlayingItem() {
		return current < playlist.size() ? playlist.get(current) : null;
	}

	// ---- playback

	public void startStreaming() {
		if (!playlist.isEmpty()) {
			play(getCurrentPlayingItem());
		}
	}

	public void startStreaming(DataRow item) {
		// An item not yet in the playlist is appended, so its index becomes the last one.
		int index = playlist.indexOf(item);
		if (index < 0) {
			playlist.add(item);
			index = playlist.size() - 1;
		}
		current = index;
		play(item);
	}

	public void playNextItem() {
		if (!playlist.isEmpty()) {
			// Wraps around: with 3 tracks, next from index 2 goes to 0.
			current = (current + 1) % playlist.size();
			play(getCurrentPlayingItem());
		}
	}

	public void playPrevItem() {
		if (!playlist.isEmpty()) {
			// Adding the size before the modulo keeps the index non-negative: with 3 tracks,
			// previous from 0 gives (0+3-1)%3 = 2.
			current = (current + playlist.size() - 1) % playlist.size();
			play(getCurrentPlayingItem());
		}
	}

	private void play(final DataRow item) {
		// Stopping first releases any earlier player and ends its download, so only one track
		// loads at a time.
		stopPlayer();
		setState(MediaPlayerStates.REFRESH_TITLE);
		setState(MediaPlayerStates.LOADING);
		if (isMpegStream(item)) {
			download = new DownloadThread(this, handler, item, new Runnable() {
				public void run() {
					// The callback reads the field, so once stopPlayer has cleared it, the
					// finished download is not prepared.
					if (download != null) {
						prepare(download.getPath());
					}
				}
			});
			download.start();
		} else {
			// A copy saved on the device takes priority over the streaming URL.
			String local = item.getValue("save_location");
			prepare(Utils.isEmpty(local) ? item.getValue(MusicModel.URL) : local);
		}
	}

	private void prepare(String source) {
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setDataSource(source);
			// prepareAsync returns at once; onPrepared or onError follows later.
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "Cannot play " + source, e);
			// On failure the half-built player is released and observers are told IDLE.
			stopPlayer();
			setState(MediaPlayerStates.IDLE);
		}
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(MediaPlayerStates.PLAYING);
		handler.post(progressUpdater);
	}

	public void onCompletion(MediaPlayer mp) {
		setState(MediaPlayerStates.COMPLETED);
		// Advances only when there is more than one track and the track is no live stream. Because
		// playNextItem wraps around, the last track then goes on to the first.
		if (playlist.size() > 1 && !getMpegStream()) {
			playNextItem();
		} else {
			stopPlayer();
			setState(MediaPlayerStates.IDLE);
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Player error " + what + "/" + extra);
		stopPlayer();
		setState(MediaPlayerStates.IDLE);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	public void resume() {
		if (player != null && state == MediaPlayerStates.PAUSED) {
			player.start();
			setState(MediaPlayerStates.PLAYING);
			// Resuming restarts the progress ticks, which stopped when the state left PLAYING.
			handler.post(progressUpdater);
		}
	}

	/** Seeks to the given percent of the track. */
	public void seekTo(int progress) {
		if (player != null && (state == MediaPlayerStates.PLAYING || state == MediaPlayerStates.PAUSED)) {
			// The percent is turned into milliseconds in long arithmetic: 50 on a 240000 ms track
			// seeks to 120000.
			player.seekTo((int) ((long) player.getDuration() * progress / 100));
		}
	}

	/** Stops playing; with kill the service stops too. */
	public void destroy(boolean kill) {
		stopPlayer();
		setState(MediaPlayerStates.DESTROYED);
		if (kill) {
			stopSelf();
		}
	}

	private void stopPlayer() {
		// Pending progress ticks are removed before the player is released.
		handler.removeCallbacks(progressUpdater);
		if (download != null) {
			download.done();
			download = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	// ---- state

	public MediaPlayerStates getPlayerState() {
		return state;
	}

	public boolean isPlaying() {
		return player != null && state == MediaPlayerStates.PLAYING;
	}

	/** @return the played part of the track, in percent */
	public int getProgress() {
		if (player == null || getMpegStream()) {
			return 0;
		}
		int duration = player.getDuration();
		// For example, 30000 ms into a 120000 ms track gives 25. A duration of zero or less gives
		// 0 rather than a division by zero.
		return duration > 0 ? (int) ((long) player.getCurrentPosition() * 100 / duration) : 0;
	}

	/** @return the played time, as m:ss */
	public String getElapsedTime() {
		int seconds = player == null ? 0 : player.getCurrentPosition() / 1000;
		// For example, 125 seconds of play gives "2:05".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public boolean isNetworkUp() {
		return networkUp;
	}

	/** @return whether the current track is a live mpeg stream (no length, no seeking) */
	public boolean getMpegStream() {
		DataRow item = getCurrentPlayingItem();
		return item != null && isMpegStream(item);
	}

	private static boolean isMpegStream(DataRow item) {
		// The match is case-insensitive, and the word may appear anywhere in the stream format
		// value.
		return item.getValue(MusicModel.STREAMFORMAT).toLowerCase().contains("mpeg");
	}

	/** @return the song title a live stream announces; the stream is buffered without its metadata, so none */
	public String getShoutCastSongTitle() {
		return "";
	}
}
