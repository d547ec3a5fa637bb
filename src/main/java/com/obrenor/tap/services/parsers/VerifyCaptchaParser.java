/*
 * Reads the service token from a captcha-verification response.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.services.parsers.DefaultJSONParser;
import com.obrenor.services.parsers.ParseException;

import org.json.JSONObject;

public class VerifyCaptchaParser extends DefaultJSONParser<String> {
    @Override
    protected String parse(JSONObject json) throws ParseException {
        // optString gives an empty string when absent.
        return json.optString("service_token");
    }
}
