/*
 * Callbacks that a GarvevoVideoView forwards from its controller to the app.
 */
package com.garvevo.mobilesdk.vast;

public interface VideoViewListener
{
	void onPrepared();
	void onCompletion();
	void onError();
	
}
