package com.obrenor.app.model;

/**
 * A TAP reply telling to poll: where, and how many seconds to wait first.
 */
public class PollingParameters {

	private String url;
	private int waitTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

}
