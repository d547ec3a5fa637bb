/*
 * Streams a captcha response with Jackson. It reads a top-level boolean that says whether a token
 * is required, and a nested "captcha" object that holds an id and an image URL. Any other
 * top-level key aborts with a ParseException, and I/O failures are wrapped with the class name.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.Captcha;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CaptchaParser extends JacksonByteParser<Captcha> {

    @Override
    public Captcha parse(JsonParser json) throws ParseException {
        try {
            // Steps onto the opening START_OBJECT so that each loop iteration below starts on a
            // field name.
            json.nextToken();        // move to the first token

            Captcha captcha = new Captcha();

            while (json.nextToken() != JsonToken.END_OBJECT) {
                // get the current token
                String fieldname = json.getCurrentName();

                json.nextToken();    // move to value

                if ("service_token_required".equals(fieldname)) {
                    captcha.setCaptchaRequired(json.getValueAsBoolean());
                } else if ("captcha".equals(fieldname)) {
                    // Reads the nested object up to its END_OBJECT; keys other than captcha_id and
                    // image_url are not stored.
                    while (json.nextToken() != JsonToken.END_OBJECT) {
                        fieldname = json.getCurrentName();
                        json.nextToken();    // move to value
                        if ("captcha_id".equals(fieldname)) {
                            captcha.setId(json.getText());
                        } else if ("image_url".equals(fieldname)) {
                            captcha.setUrl(json.getText());
                        }

                    }
                } else {
                    throw new ParseException("Captcha Json Parse(Unknown tag:" + fieldname + ")");
                }
            } // end outer while loop
            return captcha;
        } catch (IOException e) {
            throw new ParseException(getClass().getSimpleName() + " is unable to parse captcha.", e);
        }
    }
}
