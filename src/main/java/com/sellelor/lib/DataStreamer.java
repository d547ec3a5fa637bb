package com.sellelor.lib;

import java.net.MalformedURLException;

/** Streams a URL's answer to the engine, tagged with the id the engine gave the request. */
public class DataStreamer extends AbstractDataStreamer {

	private final long id;

	public DataStreamer(String url, byte[] postdata, long id) throws MalformedURLException {
		super(url, postdata);
		this.id = id;
	}

	@Override
	protected void processEofPlease() {
		FFTEngine.streamEnded(id);
	}

	@Override
	protected void processDataChunkPlease(byte[] buffer, int length) {
		FFTEngine.streamData(id, buffer, length);
	}
}
