/*
 * Carries a completed order's date, event id and event name, order number and user id as plain
 * fields. Each is filled through its setter and read through its getter.
 */
package com.obrenor.mobile.android.library.checkout.model;

/**
 * The order of a completed purchase, as handed back to the host application.
 */
public class TmPurchaseOrder {

	private long date;
	private String eventId;
	private String eventName;
	private String orderNumber;
	/**
	 * Id of the user the order belongs to, kept as the caller set it.
	 */
	private String userId;

	public void setDate(long date) {
		this.date = date;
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

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
