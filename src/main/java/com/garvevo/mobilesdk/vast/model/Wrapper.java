package com.garvevo.mobilesdk.vast.model;

/**
 * An ad wrapper is an ad response that does not contain the information about the ad itself, but only a pointer to one.
 * Ad Wrappers are mostly used to track impressions across several systems.
 * 
 */
public class Wrapper extends InLine {

	/**
	 * The intermediate VAST document that provided the URL for targeting the Ad Wrapper.
	 */
	private String vastAdTagURI;

	/**
	 * Wrapper keeps every InLine field and adds only this URI, which is stored exactly as given.
	 */
	public String getVastAdTagURI() {
		return vastAdTagURI;
	}

	public void setVastAdTagURI(String vastAdTagURI) {
		this.vastAdTagURI = vastAdTagURI;
	}
	
}
