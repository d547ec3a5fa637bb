package com.garvevo.mobilesdk.model.internal;

/**
 * A tracking call made while the device was offline, kept to be reported when it is online again.
 */
public class OfflineEvent {

	private long id;
	private String url;
	private long timestamp;
	private OfflineEventType offlineEventType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public OfflineEventType getOfflineEventType() {
		return offlineEventType;
	}

	public void setOfflineEventType(OfflineEventType offlineEventType) {
		this.offlineEventType = offlineEventType;
	}

	@Override
	public String toString() {
		return "OfflineEvent [id=" + id + ", type=" + offlineEventType + ", timestamp=" + timestamp + ", url=" + url + "]";
	}
}
