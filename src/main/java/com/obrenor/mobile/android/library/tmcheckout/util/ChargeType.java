package com.obrenor.mobile.android.library.tmcheckout.util;

import com.obrenor.mobile.android.library.R;

/**
 * The kinds of charge on a ticket, by their TAP name, with the label shown for each.
 */
public enum ChargeType {
	TICKET("Ticket", R.string.tm_ticket_price),
	CONVENIENCE("Convenience", R.string.tm_convenience_charge),
	FACILITY("Facility", R.string.tm_facility_price);

	private final String type;
	private final int valueResource;

	ChargeType(String type, int valueResource) {
		this.type = type;
		this.valueResource = valueResource;
	}

	/** @return the string resource of the charge's label, or 0 for a charge type without one. */
	public static int getValueResource(String chargeType) {
		for (ChargeType t : values()) {
			if (t.type.equalsIgnoreCase(chargeType)) {
				return t.valueResource;
			}
		}
		return 0;
	}
}
