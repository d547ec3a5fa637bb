package com.obrenor.app.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A labelled group of seating areas, keyed by area id.
 */
public class AreaGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;
	private Map<String, Area> areas;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Map<String, Area> getAreas() {
		return areas;
	}

	public void setAreas(Map<String, Area> areas) {
		this.areas = areas;
	}

}
