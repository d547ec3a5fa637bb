/*
 * Describes one playable file of a linear creative: its location, delivery, MIME type, bitrate,
 * size and scaling flags.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * One of the files a linear creative can be played from.
 */
public class MediaFile {

	/**
	 * The two delivery methods a media file can declare: streamed, or downloaded progressively.
	 */
	public enum Delivery {
		STREAMING, PROGRESSIVE
	}

	private String uri;
	private String id;
	private Delivery delivery;
	private String mimeType;
	/**
	 * The numeric fields stay 0 and the booleans false until their setters run.
	 */
	private int bitrate;
	private int width;
	private int height;
	private boolean scalable;
	private boolean maintainAspectRatio;
	private String apiFramework;

	/**
	 * The location the file is played or downloaded from, as the document gives it.
	 */
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setMaintainAspectRatio(boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}

	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}
}
