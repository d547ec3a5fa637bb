/*
 * Holds the parsed content of one in-line VAST ad: its descriptive fields, error and impression
 * URLs, creatives and the SDK's extension.
 */
package com.garvevo.mobilesdk.vast.model;

import com.garvevo.mobilesdk.vast.model.creatives.Creative;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-line ad: everything needed to show the ad and to track it.
 */
public class InLine {

	private AdSystem adSystem;
	private String adTitle;
	private String description;
	private String survey;
	/**
	 * The lists start empty rather than null, so they can be read or added to before any setter
	 * runs. Errors has no setter and is filled through the list getErrors returns.
	 */
	private List<String> errors = new ArrayList<String>();
	private List<Impression> impressions = new ArrayList<Impression>();
	private List<Creative> creatives = new ArrayList<Creative>();
	private GarvevoExtension garvevoExtension;

	public void setAdSystem(AdSystem adSystem) {
		this.adSystem = adSystem;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSurvey(String survey) {
		this.survey = survey;
	}

	/** The URLs to call when the ad cannot be shown. */
	public List<String> getErrors() {
		return errors;
	}

	public List<Impression> getImpressions() {
		return impressions;
	}

	public void setImpressions(List<Impression> impressions) {
		this.impressions = impressions;
	}

	/**
	 * The ad provider takes the first creative only after checking that this list is not empty.
	 */
	public List<Creative> getCreatives() {
		return creatives;
	}

	public void setCreatives(List<Creative> creatives) {
		this.creatives = creatives;
	}

	public GarvevoExtension getGarvevoExtension() {
		return garvevoExtension;
	}

	public void setGarvevoExtension(GarvevoExtension garvevoExtension) {
		this.garvevoExtension = garvevoExtension;
	}
}
