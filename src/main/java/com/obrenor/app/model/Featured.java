/*
 * Wraps a list of strings: setFeatured stores it and getFeaturedList returns that same list.
 */
package com.obrenor.app.model;

import java.io.Serializable;
import java.util.List;

public class Featured implements Serializable {
	
	List<String> featuredList;
	
	public Featured() {
		
	}
	
	public void setFeatured(List<String> featured) {
		this.featuredList = featured;
	}

	public List<String> getFeaturedList() {
		return featuredList;
	}
	
}
