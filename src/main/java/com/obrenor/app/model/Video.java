/*
 * Video entity built on AbstractEntity. Its name, URL and preview image map to the VIDEO_NAME, URL
 * and VIDEO_IMAGE columns, and it also links to an Artist that has no column mapping.
 */
package com.obrenor.app.model;

import java.io.Serializable;

import javax.persistence.Column;

public class Video extends AbstractEntity implements Serializable {
	
	@Column(name="VIDEO_NAME")
	private String videoName;
	
	@Column(name="URL")
	private String url;
	
	@Column(name="VIDEO_IMAGE")
	private String videoImage;

	private Artist artist;
	
	public Artist getArtist()
	{
		return artist;
	}
	public void setArtist(Artist artist)
	{
		this.artist = artist;
	}
	public String getVideoName()
	{
		return videoName;
	}
	public void setVideoName(String videoName)
	{
		this.videoName =videoName;
	}
	/**
	 * The accessor names differ from the fields: getVideoUrl reads url, and getVideoImageURL reads
	 * videoImage.
	 */
	public String getVideoUrl()
	{
		return url;
	}
	public void setVideoUrl(String url)
	{
		this.url = url;
	}
	public String getVideoImageURL()
	{
		return videoImage;
	}
	
	public void setVideoImage(String videoImage) {
		this.videoImage =  videoImage;
	}
	
}
