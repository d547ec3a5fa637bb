/*
 * Plays one song through a MediaPlayer for a WhamActivity and keeps its position in step with show
 * time. continuePlayingSong is called with the current position. It loads the song through
 * loadSongFile when the path changes, then seeks, starts or stops the player. Pause, volume and
 * stop act on the same player and state fields.
 */
package com.sellelor.lib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.sellelor.lib.activity.WhamActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WhamMediaPlayer {
	public MediaPlayer songPlayer;
	public double songVolume;
	public String lastSongPath;
	public boolean songPaused;
    public int songSeekCount = 0;

    private final WhamActivity whamActivity;

    public WhamMediaPlayer(WhamActivity whamActivity) {
        this.whamActivity = whamActivity;
    }

    public void continuePlayingSong(String unescaped, double songPosn) {
        // A new path, or no player, triggers a reload that resets volume to 1.0, the paused flag
        // and the seek count; after a failed load songPlayer stays null and no syncing is done.
        if (songPlayer == null || !unescaped.equals(lastSongPath)) {
            Log.e("ShowActivity", "Trying to play song " + unescaped + " at "
                    + songPosn);
            if (songPlayer != null) {
                songPlayer.stop();
                songPlayer.release();
            }
            songPlayer = null;
            lastSongPath = unescaped;
            songVolume = 1.0;
            try {
                loadSongFile(unescaped);
            } catch (Exception e) {
                Log.e("WhamActivity", "Could not load " + unescaped, e);
                songPlayer = null;
            }
            songPaused = false;
            songSeekCount = 0;
        }

        // Volume zero skips seeking, starting and stopping entirely.
        if (songPlayer != null && songVolume > 0.) {
            // songPosn is in seconds, e.g. 12.34 becomes 12340 ms.
            int expectedMSec = (int) (1000. * songPosn);
            int currentMSec = 0;
            try {
                currentMSec = songPlayer.getCurrentPosition();
            } catch (Exception e) {
                // ignore
            }
            int diff = Math.abs(currentMSec - expectedMSec);
            // Drift over 500 ms always seeks, while drift over 100 ms seeks only for the first
            // five seeks since loading. For example, at 12000 ms against an expected 12340, the
            // 340 ms gap seeks only while songSeekCount is below 5.
            if (diff > 500 || (diff > 100 && songSeekCount < 5)) {
                songPlayer.seekTo(expectedMSec);
                songSeekCount++;
            }
            // getDuration() is in milliseconds
            if (expectedMSec < songPlayer.getDuration()
                    && !songPlayer.isPlaying() && !songPaused) {
                songPlayer.start();
            } else if (expectedMSec >= songPlayer.getDuration()) {
                songPlayer.stop();
            }
        }
    }

    /**
     * Tries the path as an app asset first. On any failure, if the activity has a show controller
     * and the engine's score folder is non-empty, it loads the same relative path from that folder
     * instead. Otherwise the player is released and an IOException carrying the asset error is
     * thrown.
     */
    public void loadSongFile(String songPath) throws IOException {
        Log.i("WhamActivity", "Loading song file " + songPath);
        songPlayer = new MediaPlayer();
        songPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            AssetFileDescriptor afd = whamActivity.getAssets().openFd(songPath);
            songPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            songPlayer.prepare();
            Log.i("ShowActivity", "Loaded song from assets: " + songPath);
        } catch (Exception e) {
            Log.i("WhamActivity", "Error loading asset " + songPath, e);
            if (whamActivity.getShowController() != null) {
                FFTEngine fftEngine = whamActivity.getFftEngine();
                String scorePath = fftEngine.getScoreFolder();
                Log.i("WhamActivity", "Attempting to load from score folder: " + scorePath);
                if (scorePath.length() > 0) {
                    File songFullPath = new File(scorePath, songPath);
                    Log.i("WhamActivity", "Loading audio file: " + songFullPath);
                    FileInputStream fis = new FileInputStream(songFullPath);
                    songPlayer.setDataSource(fis.getFD());
                    songPlayer.prepare();
                    return;
                }
            }
            songPlayer.release();
            songPlayer = null;
            throw new IOException("Could not load " + songPath, e);
        }
    }

    /**
     * The volume is stored only while a player exists, and loading a new song resets it to 1.0.
     */
    public void setSongVolume(double vol) {
        if (songPlayer != null) {
            songVolume = vol;
            songPlayer.setVolume((float) vol, (float) vol);
        }
    }

    /**
     * Pausing happens only while playing and resuming only while not playing; songPaused keeps
     * continuePlayingSong from restarting a paused song.
     */
    public void pauseSong(boolean b) {
        Log.e("ShowActivity", "Trying to pause song: " + b);
        if (songPlayer != null) {
            if (b && songPlayer.isPlaying()) {
                songPaused = true;
                songPlayer.pause();
                Log.e("ShowActivity", "Paused song");
            } else if (!b && !songPlayer.isPlaying()) {
                songPaused = false;
                songPlayer.start();
                Log.e("ShowActivity", "Unpaused song");
            }
        }
    }

    /**
     * lastSongPath is kept, but because songPlayer is null the next continuePlayingSong reloads
     * the song anyway.
     */
    public void stopSong() {
        Log.e("ShowActivity", "Trying to stop songs");
        if (songPlayer != null) {
            songPlayer.stop();
            songPlayer.release();
            songPlayer = null;
        }
    }

}
