package com.misavo.library.core;

import java.util.HashMap;

/** The settings of one ad: the LR_* parameters the app passes to initAd, with the device's added. */
public class AdConfig {

	public HashMap<String, String> properties;

	/** How long (ms) the ad's video stream may take to start before the ad gives up. */
	public int streamTimeout = 10000;

	public AdConfig(HashMap<String, String> properties) {
		this.properties = properties;
	}
}
