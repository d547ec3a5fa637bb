/*
 * Maps card-type codes to drawable resource ids for card logos, with a generic card drawable for
 * an empty or unknown code. Several codes share one image; for example both MC and CITIMC map to
 * the mastercard drawable.
 */
package com.obrenor.mobile.android.library.tmcheckout.resource;

import com.obrenor.app.Utils;
import com.obrenor.mobile.android.library.R;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreditCardResource {

	private static Logger logger = LoggerFactory.getLogger(CreditCardResource.class);

	/**
	 * Static and package-visible, filled once when the class loads. Keys match exactly and are
	 * case-sensitive.
	 */
	static Map<String, Integer> map = new HashMap<String, Integer>();
	static {
		map.put("CITIAMEX", R.drawable.tm_city);
		map.put("CITIVISA", R.drawable.tm_city);
		map.put("CITIMC", R.drawable.tm_mastercard);
		map.put("AMEX", R.drawable.tm_amex);
		map.put("VISA", R.drawable.tm_visa);
		map.put("MC", R.drawable.tm_mastercard);
		map.put("DISCOVER", R.drawable.tm_discover);
		map.put("DISCOVER_NETWORK", R.drawable.tm_discover);
		map.put("DINERS", R.drawable.tm_diners);
		map.put("TMGC", R.drawable.tm_visa);
		map.put("SEARS", R.drawable.tm_sears);
		map.put("MAESTRO", R.drawable.tm_maestro);
	}

	/**
	 * Logs the code and the whole map at debug level on every call. Example: "VISA" returns
	 * tm_visa, while "visa" and "" both return tm_credit_card.
	 */
	public static int getCreditCardImage(String code) {
		logger.debug("getCreditCardImage() code=" + code + ", map=" + map);
		// Checking containsKey before get prevents a missing key from unboxing a null Integer into
		// the int return value, which would throw NullPointerException.
		if (Utils.isEmpty(code) || map == null || !map.containsKey(code)) {
			return R.drawable.tm_credit_card;
		} else {
			return map.get(code);
		}
	}
}
