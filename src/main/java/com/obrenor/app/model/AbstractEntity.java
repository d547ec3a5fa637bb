package com.obrenor.app.model;

import java.io.Serializable;

/**
 * The base of the entities that the data layer stores: the entity's id, when it was last modified and whether
 * it has been deleted.
 */
public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected long lastModified;
	protected boolean deleted;

	public AbstractEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
