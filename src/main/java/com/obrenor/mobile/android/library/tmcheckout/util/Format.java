package com.obrenor.mobile.android.library.tmcheckout.util;

import com.obrenor.app.Utils;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * The price formatter of the checkout screens. Creating a Format sets the shared formatter to the given currency.
 */
public class Format {

	public static NumberFormat priceFormatter = NumberFormat.getCurrencyInstance();

	public Format(String currencyCode) {
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		if (!Utils.isEmpty(currencyCode)) {
			formatter.setCurrency(Currency.getInstance(currencyCode));
		}
		priceFormatter = formatter;
	}
}
