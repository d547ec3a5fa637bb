package com.sellelor.lib;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a URL on its own thread (a POST of postdata when there is some, else a GET) and hands each chunk of the
 * answer to processDataChunkPlease, then calls processEofPlease: always, after an error too.
 */
public abstract class AbstractDataStreamer extends Thread {

	private final URL url;
	private final byte[] postdata;

	public AbstractDataStreamer(String url, byte[] postdata) throws MalformedURLException {
		super("DataStreamer " + url);
		this.url = new URL(url);
		this.postdata = postdata;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (postdata != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(postdata);
				out.close();
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			for (int length; (length = in.read(buffer)) != -1;) {
				processDataChunkPlease(buffer, length);
			}
			in.close();
		} catch (IOException e) {
			Log.e("AbstractDataStreamer", "Could not read " + url + ": " + e);
		} finally {
			processEofPlease();
		}
	}

	protected abstract void processEofPlease();

	protected abstract void processDataChunkPlease(byte[] buffer, int length);
}
