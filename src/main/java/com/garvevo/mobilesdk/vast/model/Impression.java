package com.garvevo.mobilesdk.vast.model;

/**
 * A URL to call when the ad has been shown.
 */
public class Impression {

	private String id;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
