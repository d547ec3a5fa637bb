/*
 * Holds one add-on's data in plain fields read and set through accessors. It links itself to a
 * cart line by comparing its own id with the id of the add-on the cart item carries.
 * Type.valueOfRaw turns a reply's type text into a Type.
 */
package com.obrenor.app.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * An add-on offered with the tickets (e.g. parking). In a cart, its cart item id is the id of its cart line.
 */
public class Upsell implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Offer id that matches compares with a cart item's add-on id; cartItemId plays no part in
	 * that check.
	 */
	private String id;
	private String cartItemId;
	private String title;
	private String summary;
	private String detail;
	private int quantity;
	private int newQuantity;
	private int maxQuantity;
	private int exactQuantity;
	private int quantityMultiple;
	private int minQuantity;
	private Price price;
	private Type type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCartItemId() {
		return cartItemId;
	}

	public void setCartItemId(String cartItemId) {
		this.cartItemId = cartItemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getNewQuantity() {
		return newQuantity;
	}

	public void setNewQuantity(int newQuantity) {
		this.newQuantity = newQuantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public int getExactQuantity() {
		return exactQuantity;
	}

	public void setExactQuantity(int exactQuantity) {
		this.exactQuantity = exactQuantity;
	}

	public int getQuantityMultiple() {
		return quantityMultiple;
	}

	public void setQuantityMultiple(int quantityMultiple) {
		this.quantityMultiple = quantityMultiple;
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** Whether the cart item holds this offer. */
	public boolean matches(CartItem cartItem) {
		// False when the cart item, its add-on, this id or none of them is null. Ids compare with
		// equals, so two offers with the same id match the same cart item even if their other
		// fields differ.
		return cartItem != null && cartItem.getUpsell() != null && id != null && id.equals(cartItem.getUpsell().getId());
	}

	public enum Type {
		PARKING, MERCHANDISE, OTHER;

		/** The type named by the reply's text (any case); OTHER for an unknown one, null for none. */
		public static Type valueOfRaw(String rawString) {
			// Null or blank text such as "  " gives null (no type), not OTHER.
			if (rawString == null || rawString.trim().length() == 0) {
				return null;
			}
			try {
				// Trimming and upper-casing with Locale.US lets " parking " give PARKING. Under a
				// locale-dependent upper-case, letters such as i in "merchandise" could change and
				// the name would not match.
				return Type.valueOf(rawString.trim().toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				// An unknown name, e.g. "tickets", falls back to OTHER, so an unknown type does
				// not fail the parse.
				return OTHER;
			}
		}
	}

}
