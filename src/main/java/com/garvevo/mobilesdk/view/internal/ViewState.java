package com.garvevo.mobilesdk.view.internal;

/**
 * The possible states that the view of the MRAID creative has.
 * 
 *
 */
public enum ViewState {
	/**
	 * Reordering these constants changes their ordinal() and compareTo results.
	 */
	DEFAULT,
	EXPANDED,
	HIDDEN,
	LOADING,
	RESIZED
}
