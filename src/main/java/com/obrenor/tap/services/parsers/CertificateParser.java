/*
 * Streams a certificate response with Jackson. parse locates the "certificate" key, and
 * parseCertificate reads its id and value strings into a TAPCertificate. The result is null if
 * that key never appears, unknown keys are logged and skipped, and Jackson or I/O failures are
 * rethrown as a ParseException with the original message.
 */
package com.obrenor.tap.services.parsers;

import com.obrenor.app.model.TAPCertificate;
import com.obrenor.services.parsers.JacksonByteParser;
import com.obrenor.services.parsers.JacksonParserHelper;
import com.obrenor.services.parsers.ParseException;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CertificateParser extends JacksonByteParser<TAPCertificate> {
    @Override
    public TAPCertificate parse(JsonParser json) throws ParseException {
        TAPCertificate tapCertificate = null;
        try {
            json.nextToken(); // move to the first token
            while (json.nextToken() != JsonToken.END_OBJECT) { // continue till end
                String fieldname = json.getCurrentName();
                json.nextToken(); // go to value
                // A null name with null text means the input has run out, so the loop stops.
                if ((fieldname == null) && (json.getText() == null)) {
                    JacksonParserHelper.printUnknownTag("deliveryOptions", fieldname, json.getText());
                    break;
                }
                if (fieldname.equals("certificate")) {
                    tapCertificate = parseCertificate(json);
                } else {
                    JacksonParserHelper.printUnknownTag("CertificateParser", fieldname, json.getText());
                    json.skipChildren();
                }
            }// end outer while loop
        } catch (JsonParseException e) {
            throw new ParseException("JsonParseException:" + e.getMessage());
        } catch (IOException e) {
            throw new ParseException("IOException:" + e.getMessage());
        }

        return tapCertificate;
    }// end parse

    /**
     * Called with the parser on the certificate object's START_OBJECT and reads to the matching
     * END_OBJECT. It keeps both id and value as text, and a repeated key overwrites the earlier
     * value.
     */
    private TAPCertificate parseCertificate(JsonParser jp) throws JsonParseException, IOException {
        TAPCertificate tapCertificate = new TAPCertificate();

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            jp.nextToken(); // move to value
            if ((fieldname == null) && (jp.getText() == null)) {
                break;
            }
            if (fieldname.equals("id")) {
                tapCertificate.setId(jp.getText());
            } else if (fieldname.equals("value")) {
                tapCertificate.setValue(jp.getText());
            } else {
                JacksonParserHelper.printUnknownTag("parseDeliveryOption", fieldname, jp.getText());
                // skipChildren passes over a nested object or array under an unknown key, so the
                // next nextToken lands on a field name.
                jp.skipChildren();
            }

        } // end inner while loop
        return tapCertificate;
    }

}
