/*
 * An artist's biography text with its id, held in a serialisable bean whose setters store values
 * without checks.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * An artist's biography.
 */
public class ArtistBio implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String bio;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

}
