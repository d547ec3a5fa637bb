/*
 * Gathers every data chunk the AbstractDataStreamer base delivers into one in-memory buffer and
 * lets a caller block until end of stream. processDataChunkPlease appends each chunk,
 * processEofPlease sets done and wakes waiters, and getResult waits on the same monitor before
 * returning the bytes.
 */
package com.sellelor.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;

class SimpleDataStreamer extends AbstractDataStreamer {
	private boolean done = false;
	private ByteArrayOutputStream result = new ByteArrayOutputStream();

	public SimpleDataStreamer(String url, byte[] postdata)
			throws MalformedURLException {
		super(url, postdata);
	}

	@Override
	protected void processEofPlease() {
		synchronized (this) {
			if (!done) {
				done = true;
				notifyAll();
			}
		}
	}

	@Override
	protected void processDataChunkPlease(byte[] buffer, int length) {
		result.write(buffer, 0, length);
	}

	public byte[] getResult() {
		while (true) {
			synchronized (this) {
				if (done) {
					return result.toByteArray();
				}
				try {
					wait();
				} catch (InterruptedException e) {
					Log.e(SimpleDataStreamer.class.getSimpleName(),
							"Interrupted while waiting", e);
					// An interrupt ends the wait and the method returns an empty array rather than
					// any partial data.
					break;
				}
			}
		}
		return new byte[0];
	}
}
