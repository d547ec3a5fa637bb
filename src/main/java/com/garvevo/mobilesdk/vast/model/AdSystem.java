/*
 * Mutable holder for a creative's system identifier and its version, both plain strings with
 * unchecked accessors.
 */
package com.garvevo.mobilesdk.vast.model;

/**
 * System Identifier of the creative
 */
public class AdSystem {
	private String adSystem;
	private String version;
	
	public String getAdSystem() {
		return adSystem;
	}
	
	public void setAdSystem(String adSystem) {
		this.adSystem = adSystem;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
}
