/*
 * A captcha challenge as a serialisable bean: the challenge's id and URL, whether one is required,
 * and the solution the user typed.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A captcha challenge and the user's answer.
 */
public class Captcha implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	/**
	 * Starts as false until setCaptchaRequired is called.
	 */
	private boolean captchaRequired;
	private String solution;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCaptchaRequired() {
		return captchaRequired;
	}

	public void setCaptchaRequired(boolean captchaRequired) {
		this.captchaRequired = captchaRequired;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

}
