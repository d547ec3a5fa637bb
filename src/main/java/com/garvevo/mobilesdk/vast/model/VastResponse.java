/*
 * Holds the version and ads of one VAST document; the ad list starts empty and can be replaced
 * whole.
 */
package com.garvevo.mobilesdk.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST document.
 */
public class VastResponse {

	private String version;
	private List<Ad> ads = new ArrayList<Ad>();

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public void setAds(List<Ad> ads) {
		this.ads = ads;
	}
}
