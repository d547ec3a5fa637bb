/*
 * A seating area of a venue, held as its id and a description in a serialisable bean that checks
 * nothing.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A seating area of a venue.
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
