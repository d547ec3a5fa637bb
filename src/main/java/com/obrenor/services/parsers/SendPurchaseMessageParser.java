/*
 * Returns the success field of the JSON response, or false when it is absent.
 */
package com.obrenor.services.parsers;

import org.json.JSONObject;

public class SendPurchaseMessageParser extends DefaultJSONParser<Boolean> {
	@Override
	protected Boolean parse(JSONObject json) throws ParseException {
		return json.optBoolean("success");
	}
}
