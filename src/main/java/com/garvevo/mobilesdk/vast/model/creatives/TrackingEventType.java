package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * The tracking events of VAST 2, named as in the "event" attribute.
 */
public enum TrackingEventType {
	creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause, rewind, resume,
	fullscreen, expand, collapse, acceptInvitation, close
}
