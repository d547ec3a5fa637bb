package com.obrenor.app.model;

import java.io.Serializable;

/**
 * The certificate (X.509 text) whose public key encrypts card numbers for TAP, with its id.
 */
public class TAPCertificate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
