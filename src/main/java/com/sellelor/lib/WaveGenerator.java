/*
 * Feeds samples from an FFTEngine into a streaming 44.1 kHz mono 16-bit AudioTrack on a background
 * thread. Each thread takes a new iteration value and loops until processOutputBuffer returns
 * false or iteration changes, so stop() or a later start() makes older threads exit. The track is
 * created lazily once the engine has output.
 */
package com.sellelor.lib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class WaveGenerator {
	private long currentSample = 0;
	private short [] shorts = new short [256];
	private final FFTEngine engine;
	private volatile int iteration = 0;

	private AudioTrack track;

	public WaveGenerator(FFTEngine engine) {
		this.engine = engine;
		startNewThread();
	}

	private void startNewThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (track != null) {
						track.pause();
						track.flush();
						track.stop();
						track = null;
					}

					int it = ++iteration;
					// iteration is volatile, so a change made by stop() or by a newer thread is
					// seen here and ends this loop.
					while (processOutputBuffer() && iteration == it) {
						// Nothing to do.
					}
					Log.i("WaveGenerator", "Quitting wave generator");
				} catch (InterruptedException e) {
					Log.i("WaveGenerator", "Interrupted; shutting down output thread");
				}

				Log.i("WaveGenerator", "Shutting down output thread");
			}
		}, "WaveGenerator for " + engine + " (#" + iteration).start();
	}

	private synchronized void initTrack() {
		if (track == null) {
			int bufferSize = AudioTrack.getMinBufferSize(44100,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC,
					44100,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize,
					AudioTrack.MODE_STREAM);
			track.play();
		}
	}

	private boolean processOutputBuffer() throws InterruptedException {
		boolean result = true;
		boolean hasWaves = engine.getNextOutputBuffer(shorts, currentSample);
		// Once a track exists, writing continues even when the engine reports no waves; with
		// neither, the thread sleeps 50 ms and polls again.
		if (hasWaves || hasTrack()) {
			initTrack();
			AudioTrack t;
			synchronized (this) {
				t = track;
			}
			// stop() may have cleared the track since initTrack ran, so this returns false and
			// ends the loop.
			if (t == null) {
				return false;
			}
			int written = t.write(shorts, 0, shorts.length);
			if (written > 0) {
				// currentSample advances by the samples written, e.g. 256 per full buffer, and
				// tells the engine where the next buffer starts.
				currentSample += written;
			} else {
				Log.i("WaveGenerator", "Could not write: " + written);
				result = false;
			}
		} else {
			Thread.sleep(50);
		}

		return result;
	}

	private synchronized boolean hasTrack() {
		return track != null;
	}

	public synchronized void stop() {
		++iteration;

		if (track != null) {
			try {
				track.pause();
				track.flush();
				track.stop();
				track = null;
			} catch (Exception e) {
				Log.e("WaveGenerator", "Error in stop()", e);
			}
		}
	}

	public synchronized void start() {
		startNewThread();
		if (track != null) {
			try {
				track.play();
			} catch (Exception e) {
				Log.e("WaveGenerator", "Error in start()", e);
			}
		}
	}
}
