/*
 * A delivery option as a serialisable bean: its id, carrier, title and description, its cost as a
 * Totals, and a source and a destination region. Each region is held as a name and a numeric id.
 * The name and id can be set one at a time or together through the two-argument setters.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A way to deliver the tickets, with what it costs.
 */
public class DeliveryOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String carrier;
	private String title;
	private String description;
	private String sourceRegion;
	private int sourceRegionId;
	private String destinationRegion;
	private int destinationRegionId;
	private Totals totals;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSourceRegion() {
		return sourceRegion;
	}

	public void setSourceRegion(String sourceRegion) {
		this.sourceRegion = sourceRegion;
	}

	public int getSourceRegionId() {
		return sourceRegionId;
	}

	public void setSourceRegionId(int sourceRegionId) {
		this.sourceRegionId = sourceRegionId;
	}

	public String getDestinationRegion() {
		return destinationRegion;
	}

	public void setDestinationRegion(String destinationRegion) {
		this.destinationRegion = destinationRegion;
	}

	public int getDestinationRegionId() {
		return destinationRegionId;
	}

	public void setDestinationRegionId(int destinationRegionId) {
		this.destinationRegionId = destinationRegionId;
	}

	public Totals getTotals() {
		return totals;
	}

	public void setTotals(Totals totals) {
		this.totals = totals;
	}

	/**
	 * Sets the name and the id in one call, so the pair cannot be left naming different regions;
	 * it overloads the one-argument name setter.
	 */
	public void setSourceRegion(String region, int regionId) {
		this.sourceRegion = region;
		this.sourceRegionId = regionId;
	}

	/**
	 * Same as the source setter, applied to the destination pair.
	 */
	public void setDestinationRegion(String region, int regionId) {
		this.destinationRegion = region;
		this.destinationRegionId = regionId;
	}

}
