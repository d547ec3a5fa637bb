package com.garvevo.mobilesdk.vast.request;

/**
 * This class represents the different ad slot positions available for video ads.
 * 
 */
public enum AdSpotType {
	/**
	 * Each constant name is sent unchanged as the vidAS URL value, so renaming a constant changes
	 * the request.
	 */
	pre_roll, mid_roll, post_roll, overlay, ticker, channel_intro, channel_outro, generic_linear, generic_non_linear;
}
