/*
 * Returns the response's "success" flag, or false when that key is missing or cannot be read as a
 * boolean.
 */
package com.obrenor.services.parsers;

import org.json.JSONObject;

public class MessageUpdateParser extends DefaultJSONParser<Boolean> {
        @Override
        protected Boolean parse(JSONObject json) throws ParseException {
                boolean result = false;

                result = json.optBoolean("success");

                return result;
        }
}
