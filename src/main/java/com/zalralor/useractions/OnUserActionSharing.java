/*
 * Declares a callback, extending MoroActionCallback, for a completed share, with no arguments.
 */
package com.zalralor.useractions;

public interface OnUserActionSharing extends MoroActionCallback {

	void onItemShared();
	
}
