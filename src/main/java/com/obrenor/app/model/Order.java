/*
 * A completed purchase as a serialisable bean: its id, the buying user's id, the order number, and
 * the id and name of the event it was for.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A completed purchase.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	/**
	 * Kept as a long, so its unit and epoch are fixed by whoever fills it; 0 until set.
	 */
	private long date;
	private String orderNumber;
	private String eventId;
	private String eventName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

}
