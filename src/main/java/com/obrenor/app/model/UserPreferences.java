/*
 * Holds a user's saved preferences: favourite artists, venues and events, three notification flags
 * and the location settings. It is a plain holder with no logic. The ints start at -1, postCode at
 * an empty string, the flags at false and the favourite lists at null until they are set.
 */
package com.obrenor.app.model;

import java.util.List;

public class UserPreferences {

	private int marketId = -1;
	/**
	 * The lists stay null until their setters run, so readers must check for null before iterating
	 * them.
	 */
	private List<Artist> favoriteArtists;
	private List<Venue> favoriteVenues;
	private List<Event> favoriteEvents;
	private boolean notifyAnnouncement;
	private boolean notifyLiveRecording;
	private boolean notifyLastMinute;
	/**
	 * These four fields are package-private, so other classes in the model package can read them
	 * without the getters.
	 */
	boolean isAutoLocationSet = false;
	String postCode = "";
	int countryId = -1;
	int radius = -1;
	
	public UserPreferences() {
		
	}

	public List<Artist> getFavoriteArtists() {
		return favoriteArtists;
	}

	public void setFavoriteArtists(List<Artist> favoriteArtists) {
		this.favoriteArtists = favoriteArtists;
	}

	public List<Event> getFavoriteEvents() {
		return favoriteEvents;
	}

	public void setFavoriteEvents(List<Event> favoriteEvents) {
		this.favoriteEvents = favoriteEvents;
	}

	public List<Venue> getFavoriteVenues() {
		return favoriteVenues;
	}

	public void setFavoriteVenues(List<Venue> favoriteVenues) {
		this.favoriteVenues = favoriteVenues;
	}

	public int getMarketId() {
		return marketId;
	}
	
	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}
	
	public boolean isNotifyAnnouncement() {
		return notifyAnnouncement;
	}

	public void setNotifyAnnouncement(boolean notifyAnnouncement) {
		this.notifyAnnouncement = notifyAnnouncement;
	}

	public boolean isNotifyLastMinute() {
		return notifyLastMinute;
	}

	public void setNotifyLastMinute(boolean notifyLastMinute) {
		this.notifyLastMinute = notifyLastMinute;
	}

	public boolean isNotifyLiveRecording() {
		return notifyLiveRecording;
	}

	public void setNotifyLiveRecording(boolean notifyLiveRecording) {
		this.notifyLiveRecording = notifyLiveRecording;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	public boolean isAutoLocationSet() {
		return isAutoLocationSet;
	}

	/**
	 * The name differs from the field: this sets isAutoLocationSet, which isAutoLocationSet()
	 * reads back.
	 */
	public void setAutoLocation(boolean isLocationSet) {
		this.isAutoLocationSet = isLocationSet;
	}
	
	public String getPostCode()
	{
		return postCode;
	}
	
	public int getCountryId()
	{
		return countryId;
	}
	
	public int getRadius()
	{
		return radius;
	}
}
