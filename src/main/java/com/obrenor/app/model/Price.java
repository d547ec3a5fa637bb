/*
 * An amount in a currency as a serialisable bean: an id, the amount as a double, a currency string
 * and a text form. Nothing here keeps text in step with amount and currency; each is set on its
 * own.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * An amount in a currency.
 */
public class Price implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private double amount;
	private String currency;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
