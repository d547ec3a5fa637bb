/*
 * Holds the Greystripe settings: the application id used to initialize the Greystripe SDK, and a
 * flag that makes ad loads report failure.
 */
package com.garvevo.mobilesdk.mediation.greystripe;

public class GreystripeConfiguration {
	private String applicationId;
	private boolean failLoad = false;

	public boolean isFailLoad() {
		return failLoad;
	}

	public void setFailLoad(boolean failLoad) {
		this.failLoad = failLoad;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
}
