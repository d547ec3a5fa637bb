/*
 * Returns the "response" string from a registration reply. A missing key surfaces as a
 * ParseException carrying the class name and the JSON error message.
 */
package com.obrenor.services.parsers;

import org.json.JSONException;
import org.json.JSONObject;

public class IASRegistrationParser extends DefaultJSONParser<String>{
    @Override
    protected String parse(JSONObject json) throws ParseException {
        try {
            return json.getString("response");
        } catch (JSONException e) {
            throw new ParseException(getClass().getSimpleName() + 
                ".parse(JSONObject) " + e.getMessage());
        }
    }
}
