/*
 * Holds the AdMob ad unit ID, banner size, request object and a fail-load flag, which the AdMob
 * mediation views read when they build and load their ads.
 */
package com.garvevo.mobilesdk.mediation.admob;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;

/**
 * Contains the data needed to configure the ad view to load AdMob
 * mediation ad.
 *
 */
public class AdmobConfiguration {

	private String adUnitId;
	private AdSize adSize;
	/**
	 * This is created with the object and has no setter, so every getAdRequest call returns this
	 * same instance.
	 */
	private AdRequest adRequest = new AdRequest();
	private boolean failLoad = false;
	
	public boolean isFailLoad() {
		return failLoad;
	}
	
	public void setFailLoad(boolean failLoad) {
		this.failLoad = failLoad;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

}
