package com.obrenor.app.model;

import java.io.Serializable;

/**
 * A presale password offer of a ticket: its id, name, the id of its prompt and the password that the user gives.
 */
public class TicketPromo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String promoId;
	private String promoName;
	private int promoPromptId;
	private String userPassword;

	public TicketPromo(String promoId, String promoName, int promptResId) {
		this.promoId = promoId;
		this.promoName = promoName;
		this.promoPromptId = promptResId;
	}

	public String getPromoId() {
		return promoId;
	}

	public void setPromoId(String promoId) {
		this.promoId = promoId;
	}

	public String getPromoName() {
		return promoName;
	}

	public void setPromoName(String promoName) {
		this.promoName = promoName;
	}

	public int getPromoPromptId() {
		return promoPromptId;
	}

	public void setPromoPromptId(int promoPromptId) {
		this.promoPromptId = promoPromptId;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

}
