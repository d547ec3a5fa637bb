package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * A URL to call when the given event happens while the creative plays.
 */
public class TrackingEvent {

	private TrackingEventType eventType;
	private String uri;

	public TrackingEventType getEventType() {
		return eventType;
	}

	public void setEventType(TrackingEventType eventType) {
		this.eventType = eventType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
