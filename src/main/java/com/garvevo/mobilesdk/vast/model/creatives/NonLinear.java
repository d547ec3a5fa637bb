/*
 * Holds one overlay creative of a VAST ad: its normal and expanded sizes, click-through URL,
 * timing and parameters as the document gives them, and the resource that is drawn.
 */
package com.garvevo.mobilesdk.vast.model.creatives;

import com.garvevo.mobilesdk.vast.model.creatives.resources.Resource;
import com.garvevo.mobilesdk.vast.model.creatives.resources.StaticResource;

/**
 * A non-linear (overlay) creative shown over the content video.
 */
public class NonLinear {

	private String id;
	private String apiFramework;
	/**
	 * Kept as text, exactly as the document states it, and not parsed into a duration.
	 */
	private String minSuggestedDuration;
	private String adParameters;
	private String nonLinearClickThrough;
	private int width;
	private int height;
	/**
	 * The size to grow to when expanded, kept apart from the normal width and height.
	 */
	private int expandedWidth;
	private int expandedHeight;
	private boolean scalable;
	private boolean maintainAspectRatio;
	/**
	 * Only a StaticResource can be stored through setResource, while getResource returns it as the
	 * general Resource type, so callers that need static fields must cast it.
	 */
	private Resource resource;

	public void setId(String id) {
		this.id = id;
	}

	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}

	public void setMinSuggestedDuration(String minSuggestedDuration) {
		this.minSuggestedDuration = minSuggestedDuration;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}

	public String getNonLinearClickThrough() {
		return nonLinearClickThrough;
	}

	public void setNonLinearClickThrough(String nonLinearClickThrough) {
		this.nonLinearClickThrough = nonLinearClickThrough;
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

	public void setExpandedWidth(int expandedWidth) {
		this.expandedWidth = expandedWidth;
	}

	public void setExpandedHeight(int expandedHeight) {
		this.expandedHeight = expandedHeight;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setMaintainAspectRatio(boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(StaticResource resource) {
		this.resource = resource;
	}
}
