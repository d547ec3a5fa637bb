/*
 * A fee on a ticket as its type, a unit price, a quantity and a tax, with doubles for the amounts;
 * nothing here derives a total from them.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A fee on a ticket.
 */
public class Charge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private double price;
	/**
	 * A count, 0 until set.
	 */
	private int quantity;
	private double tax;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

}
