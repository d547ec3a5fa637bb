/*
 * A card type that TAP accepts, described by a code, the cardType string and the URL of its image,
 * in a serialisable bean with unchecked setters.
 */
package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A card type that TAP accepts.
 */
public class CreditCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String cardType;
	private String imageUrl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
