/*
 * A TAP account as a serialisable bean: the sign-in e-mail and password, first and last name, a
 * country and a market as numeric ids, a postcode and a language.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A TAP member (account); the e-mail and password sign its requests in.
 */
public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	private String email;
	private String password;
	private String firstName;
	private String lastName;
	/**
	 * A numeric country id, unlike the string postcode; 0 until set.
	 */
	private int country;
	private String postcode;
	private String language;
	/**
	 * An int here, while MarketId holds a market's id as a string, so matching the two needs a
	 * conversion.
	 */
	private int marketId;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

}
