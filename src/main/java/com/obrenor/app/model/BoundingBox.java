/*
 * Holds one rectangular area for a city and market id, given by its south-east and north-west
 * corner coordinates as doubles. Values are set field by field, the setters accept any values, and
 * toString prints them in a fixed comma-separated form.
 */
package com.obrenor.app.model;

import java.io.Serializable;

public class BoundingBox extends AbstractEntity implements Serializable {

	private String city;	
	private int marketId;
	private double southEastLatitude;
	private double southEastLongitude;
	private double northWestLatitude;
	private double northWestLongitude;
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getMarketId() {
		return marketId;
	}
	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}
	public double getSouthEastLatitude() {
		return southEastLatitude;
	}
	public void setSouthEastLatitude(double southEastLatitude) {
		this.southEastLatitude = southEastLatitude;
	}
	public double getSouthEastLongitude() {
		return southEastLongitude;
	}
	public void setSouthEastLongitude(double southEastLongitude) {
		this.southEastLongitude = southEastLongitude;
	}
	public double getNorthWestLatitude() {
		return northWestLatitude;
	}
	public void setNorthWestLatitude(double northWestLatitude) {
		this.northWestLatitude = northWestLatitude;
	}
	public double getNorthWestLongitude() {
		return northWestLongitude;
	}
	public void setNorthWestLongitude(double northWestLongitude) {
		this.northWestLongitude = northWestLongitude;
	}
	
	/**
	 * The order is city, market id, south-east latitude and longitude, then north-west latitude
	 * and longitude. A fresh instance prints as boundingBox{null,0,0.0,0.0,0.0,0.0}.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("boundingBox{");
		sb.append(getCity()).append(",");
		sb.append(getMarketId()).append(",");
		sb.append(getSouthEastLatitude()).append(",");
		sb.append(getSouthEastLongitude()).append(",");
		sb.append(getNorthWestLatitude()).append(",");
		sb.append(getNorthWestLongitude());
		sb.append("}");
		return sb.toString();
	}
	
	
}
