/*
 * Polls a MediaPlayer on a background thread and turns its playhead into "progress" events on the
 * emitter. doInBackground loops while the task is not cancelled and the player is playing, calling
 * publishProgress every PROGRESS_INTERVAL milliseconds. AsyncTask then runs onProgressUpdate on
 * the UI thread, which reads position and duration and hands them to emitProgressEvent. An
 * IllegalStateException from the player ends the loop quietly in the background, but becomes an
 * "error" event when it happens on the UI side.
 */
package com.brightcove.player.display.tasks;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.brightcove.player.event.Component;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.event.RegisteringEventEmitter;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

@Emits(events = {"progress", "error"})
@ListensFor(events = {"completed"})
public class ProgressUpdateTask extends AsyncTask<Void, Void, Void> implements Component {

    private static final String TAG = "ProgressUpdateTask";
    // Milliseconds slept between polls, so at most about two progress events per second.
    protected static final int PROGRESS_INTERVAL = 500;

    private MediaPlayer mediaPlayer;
    protected EventEmitter eventEmitter;
    private Video video;

    private Map<String, Object> properties;

    public ProgressUpdateTask(EventEmitter eventEmitter, MediaPlayer mediaPlayer, Video video) {
        // The video may be null; it is passed through unchanged as the "video" property of each
        // progress event.
        if ((eventEmitter == null) || (mediaPlayer == null)) {
            throw new IllegalArgumentException("ProgressUpdateTask requires both an EventEmitter and a MediaPlayer");
        }
        this.eventEmitter = RegisteringEventEmitter.build(eventEmitter, this.getClass());
        this.mediaPlayer = mediaPlayer;
        this.video = video;
        // One properties map is reused for every progress event.
        this.properties = new HashMap<String, Object>();
    }

    // Sets up only the emitter and the properties map, leaving mediaPlayer and video null, for
    // subclasses that call emitProgressEvent with their own values.
    protected ProgressUpdateTask(EventEmitter eventEmitter) {
        if (eventEmitter == null) {
            throw new IllegalArgumentException("ProgressUpdateTask requires an EventEmitter");
        }
        this.eventEmitter = RegisteringEventEmitter.build(eventEmitter, this.getClass());
        this.properties = new HashMap<String, Object>();
    }

    @Override
    protected Void doInBackground(Void... params) {

        Log.d(TAG, "Starting");
        try {
            // The loop ends on cancel(), when the player stops playing (pause or end of media), or
            // when the sleep is interrupted; an AsyncTask runs only once, so polling again needs a
            // new task.
            while (!isCancelled()) {
                if (!mediaPlayer.isPlaying()) {
                    Log.d(TAG, "mediaPlayer not playing");
                    break;
                }
                // The params are unused; this only schedules onProgressUpdate on the UI thread.
                publishProgress(params);
                try {
                    Thread.sleep(PROGRESS_INTERVAL);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        } catch (IllegalStateException ise) {
            Log.e(TAG, "MediaPlayer accessed illegally", ise);
        }
        Log.d(TAG, "Ending");
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... params) {
        try {
            // Checked again because the player may have stopped between the background post and
            // this run on the UI thread.
            if (mediaPlayer.isPlaying()) {
                emitProgressEvent(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        } catch (IllegalStateException ise) {
            final String errorMessage = "Media Player state accessed out of flow! " + ise.getMessage();
            Log.e(TAG, errorMessage);
            // Report the failure to listeners as an error event.
            final HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("errorMessage", errorMessage);
            eventEmitter.emit("error", props);
        }
    }

    public void emitProgressEvent(int playheadPosition, int duration) {
        // Negative positions are dropped, so a position of -1 emits nothing.
        if (playheadPosition >= 0) {
            properties.put("playheadPosition", playheadPosition);
            properties.put("duration", duration);
            properties.put("video", video);
            // The same map instance goes out with every event, so a listener that keeps it will
            // see its values overwritten by later events.
            eventEmitter.emit("progress", properties);
        }
    }
}
