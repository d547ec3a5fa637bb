package com.zalralor.events;

/** Tells an IImageListener what happened to an image; 1 means loaded. */
public class ImageEvent {

	public int type;

	public ImageEvent(int type) {
		this.type = type;
	}
}
