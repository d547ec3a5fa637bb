package com.garvevo.mobilesdk.vast.model.creatives;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * LinearCreative is the Creative representation of the video part of the received ad.
 * 
 */
public class Linear extends Creative {

	/**
	 * Duration of the video selected as the creative
	 */
	private String duration;
	/**
	 * Cached duration in milliseconds. Every negative value means stale or unparsable; setDuration
	 * uses -100, and a failed parse stores -1.
	 */
	private volatile Long longDuration = -1l;
	/**
	 * Analytics and auditing trackers for the creative
	 */
	private List<TrackingEvent> trackingEvents;
	/**
	 * Any additional information that needs to be given to the player for its initialization can be specified here.
	 */
	private String adParamaters;
	/**
	 * Data about the click-through option available for this ad creative.
	 */
	private VideoClicks videoClicks;
	/**
	 * Different media and formats that the creative can be fetched in.
	 */
	private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

	/**
	 * Example: "01:02:03.250" gives 3600000 + 120000 + 3250 = 3723250 ms. Text that cannot be
	 * parsed returns -1 and is parsed again on each call.
	 */
	public long getDurationInLong() {
		if(longDuration < 0 && duration != null) {
			try {
				StringTokenizer st = new StringTokenizer(duration, ":");
				Integer hour = Integer.parseInt(st.nextToken());
				Integer minute = Integer.parseInt(st.nextToken());
				Double second= Double.parseDouble(st.nextToken());

				// The long literals make minute and hour products long arithmetic, so large hour
				// values do not overflow int.
				longDuration = Math.round(second*1000L)+minute*60*1000L+hour*60*60*1000L;
			} catch(NumberFormatException nfe) {
				// An unparsable duration has no default; it stays unset.
				longDuration = -1l;
			}
		}
		return longDuration; 
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(String duration) {
		// Any negative value forces the next getDurationInLong to re-parse.
		longDuration = -100l;
		this.duration = duration;
	}
	
	/**
	 * @return the trackingEvents
	 */
	public List<TrackingEvent> getTrackingEvents() {
		// Null until set, unlike mediaFiles, which starts empty.
		return trackingEvents;
	}

	/**
	 * @param trackingEvents
	 *            the trackingEvents to set
	 */
	public void setTrackingEvents(List<TrackingEvent> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}

	/**
	 * @return the adParamaters
	 */
	public String getAdParamaters() {
		return adParamaters;
	}

	/**
	 * @param adParamaters
	 *            the adParamaters to set
	 */
	public void setAdParamaters(String adParamaters) {
		this.adParamaters = adParamaters;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public void setVideoClicks(VideoClicks videoClicks) {
		this.videoClicks = videoClicks;
	}

	/**
	 * @return the mediaFiles
	 */
	public List<MediaFile> getMediaFiles() {
		// Returns the stored list itself, so changes made by the caller change this creative.
		return mediaFiles;
	}

	/**
	 * @param mediaFiles
	 *            the mediaFiles to set
	 */
	public void setMediaFiles(List<MediaFile> mediaFiles) {
		this.mediaFiles = mediaFiles;
	}
}
