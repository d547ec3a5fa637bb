package com.bridalio;

import java.io.Serializable;

/** One recorded clip of a channel (LSXmlParser.getChannelVideos). */
public class VideoItem implements Serializable {

	private static final long serialVersionUID = 1L;
	String name;
	String clipDuration;
	String thumbnailURL;
	String guid;
	String recorded;
	String description;
	String mobileCompatible;
}
