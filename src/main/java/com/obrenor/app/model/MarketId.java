/*
 * The market that a location lies in, as the market's id and name in a serialisable bean with
 * plain setters.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * The market that a location lies in.
 */
public class MarketId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String marketName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

}
