package com.misavo.library.events;

/** One VPAID event of an ad: its type ("AdLoaded", "AdStarted", "AdStopped", "AdError") and, for errors, the AdError. */
public class VPAIDEvent {

	public final String type;
	public final Object data;

	public VPAIDEvent(String type, Object data) {
		this.type = type;
		this.data = data;
	}
}
