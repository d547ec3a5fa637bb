/*
 * A presale window of an event as a label and a DateRange, stored in a serialisable bean with
 * plain setters.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A presale window of an event.
 */
public class Presale implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;
	private DateRange date;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public DateRange getDate() {
		return date;
	}

	public void setDate(DateRange date) {
		this.date = date;
	}

}
