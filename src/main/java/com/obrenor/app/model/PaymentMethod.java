/*
 * A member's saved billing method, kept as a serialisable bean: the holder's name and phone, the
 * billing Address, a PaymentCard and a PaymentType. copy() builds a new PaymentMethod with the
 * same field values. The copy's own strings and type can then be replaced without touching the
 * original.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A member's saved billing method: the card, its holder and billing address.
 */
public class PaymentMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String firstName;
	private String lastName;
	private String homePhone;
	private Address address;
	private PaymentCard paymentCard;
	private PaymentType type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public PaymentCard getPaymentCard() {
		return paymentCard;
	}

	public void setPaymentCard(PaymentCard paymentCard) {
		this.paymentCard = paymentCard;
	}

	public PaymentType getType() {
		return type;
	}

	public void setType(PaymentType type) {
		this.type = type;
	}

	/** A copy holding the same address and card objects. */
	public PaymentMethod copy() {
		PaymentMethod copy = new PaymentMethod();
		copy.id = id;
		copy.firstName = firstName;
		copy.lastName = lastName;
		copy.homePhone = homePhone;
		// Shared, not cloned: setting a field on copy.getAddress() also changes the original's
		// address, while setAddress on the copy replaces only the copy's reference.
		copy.address = address;
		copy.paymentCard = paymentCard;
		copy.type = type;
		return copy;
	}

}
