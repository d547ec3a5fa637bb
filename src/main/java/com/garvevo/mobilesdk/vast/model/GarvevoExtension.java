package com.garvevo.mobilesdk.vast.model;

import java.util.StringTokenizer;

/**
 * Extension element for Garvevo specific metadata
 * 
 */
public class GarvevoExtension {

	/**
	 * Cached start time in milliseconds. Any negative value means "not parsed yet" or
	 * "unparsable", so a failed parse is retried on every call.
	 */
	private volatile Long longMidRollStartTime = -1l;
	/**
	 * The position in which a MidRoll ad should be played
	 */
	private String midRollStartTime;

	/**
	 * @return the midRollStartTime
	 */
	public String getMidRollStartTime() {
		return midRollStartTime;
	}

	/**
	 * @param midRollStartTimeString
	 *            the midRollStartTime to set
	 */
	public void setMidRollStartTime(String midRollStartTimeString) {
		// Invalidates the cache so the next getDurationInLong re-parses the new text.
		longMidRollStartTime = -1l;
		this.midRollStartTime =  midRollStartTimeString;
	}

	/**
	 * Parses "HH:MM:SS(.fff)"; for example "00:01:30.5" gives 90 * 1000 + 500 = 90500 ms.
	 */
	public long getDurationInLong() {
		if(longMidRollStartTime < 0 && midRollStartTime != null) {
			try {
				StringTokenizer st = new StringTokenizer(midRollStartTime, ":");
				Integer hour = Integer.parseInt(st.nextToken());
				Integer minute = Integer.parseInt(st.nextToken());
				Double second= Double.parseDouble(st.nextToken());

				longMidRollStartTime = Math.round(second*1000L)+minute*60*1000L+hour*60*60*1000L;
			} catch(NumberFormatException nfe) {
				// An unparsable start time has no default; it stays unset.
				longMidRollStartTime = -1l;
			}
		}
		return longMidRollStartTime; 
	}
}
