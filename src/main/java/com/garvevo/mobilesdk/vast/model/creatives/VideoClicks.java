/*
 * Groups a creative's click URIs into three lists of id and URI pairs: click-throughs, click
 * trackings and custom clicks.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

import java.util.ArrayList;
import java.util.List;

/**
 * This container element wraps the URIs that should be opened when a user clicks anywhere on the player
 */
public class VideoClicks {

	/**
	 * Each list starts empty; getters return the live list, so adding to a returned list changes
	 * this object, and setters replace the list outright.
	 */
	private List<VideoClick> clickThroughs = new ArrayList<VideoClicks.VideoClick>();
	private List<VideoClick> clickTrackings = new ArrayList<VideoClicks.VideoClick>();
	private List<VideoClick> customClicks = new ArrayList<VideoClicks.VideoClick>();

	/**
	 * Static nested class, so instances need no enclosing VideoClicks; id and uri stay null until
	 * set.
	 */
	public static class VideoClick {
		private String id;

		private String uri;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUri() {
			return uri;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}
	}

	public List<VideoClick> getClickThroughs() {
		return clickThroughs;
	}

	public void setClickThrough(List<VideoClick> clickThrough) {
		this.clickThroughs = clickThrough;
	}

	public List<VideoClick> getClickTrackings() {
		return clickTrackings;
	}

	public void setClickTrackings(List<VideoClick> clickTracking) {
		this.clickTrackings = clickTracking;
	}

	public List<VideoClick> getCustomClicks() {
		return customClicks;
	}

	public void setCustomClicks(List<VideoClick> customClick) {
		this.customClicks = customClick;
	}

}
