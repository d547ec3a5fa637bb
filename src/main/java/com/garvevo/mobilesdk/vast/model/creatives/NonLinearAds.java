/*
 * Holds an overlay creative's configuration, its tracking events and its list of NonLinear items,
 * all set and read through plain accessors.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

import com.garvevo.mobilesdk.vast.NonLinearConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * NonLinearCreative is the Creative representation of the overlay part of the received ad.
 * 
 */
public class NonLinearAds extends Creative {

	/**
	 * Has no initializer, so it stays null until setNonLinearConfig is called.
	 */
	private NonLinearConfiguration nonLinearConfig;
	/**
	 * Analytics and auditing trackers for the creative
	 */
	private List<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();
	/**
	 * Both lists start empty rather than null, but the setters store whatever list they get,
	 * including null, and the getters return the live list.
	 */
	private List<NonLinear> nonLinears = new ArrayList<NonLinear>();
	
	public NonLinearConfiguration getNonLinearConfig() {
		return nonLinearConfig;
	}
	
	public void setNonLinearConfig(NonLinearConfiguration nonLinearConfig) {
		this.nonLinearConfig = nonLinearConfig;
	}
	
	public List<TrackingEvent> getTrackingEvents() {
		return trackingEvents;
	}
	
	public void setTrackingEvents(List<TrackingEvent> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}
	
	
	public List<NonLinear> getNonLinears() {
		return nonLinears;
	}
	
	public void setNonLinears(List<NonLinear> nonLinears) {
		this.nonLinears = nonLinears;
	}
	
}
