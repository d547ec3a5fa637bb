package com.obrenor.services.parsers;

import org.json.JSONObject;

/** The IAS reply to a favorite update: <code>{"success": true}</code>. */
public class DoFavoriteParser extends DefaultJSONParser<Boolean> {
	@Override
	protected Boolean parse(JSONObject json) throws ParseException {
		return json.optBoolean("success");
	}
}
